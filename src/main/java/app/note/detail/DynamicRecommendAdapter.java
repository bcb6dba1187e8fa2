/*
 * Drives a recommendation feed list that mixes recommendation blocks and dynamic entries, each
 * drawn by one of five registered providers. initProviders creates the providers and keeps them in
 * fields, so the setters below can push keywords, categories, visibility flags and listeners into
 * them. getItemType sorts each item into one of the TYPE_ constants. The setters dereference those
 * provider fields, so they only work after initProviders has filled them.
 */
package app.note.detail;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;

import app.attachment.forward.DynamicActionListener;
import multitype.MultiTypeAdapter;
import viewholder.ItemViewHolder;

import java.util.List;

public class DynamicRecommendAdapter extends MultiTypeAdapter<Parcelable, ItemViewHolder> {
    public static int TYPE_RECOMMEND = 200;
    public static int TYPE_DEFAULT = 300;
    public static int TYPE_SINGLE = 400;
    public static int TYPE_ACTIVITY = 500;
    public static int TYPE_DYNAMIC = 600;

    public ShareDynamicAdapter recommendProvider;
    public ShareDynamicAdapter2 dataProvider;
    public ShareChapterProvider chapterProvider;
    public ShareProvider shareProvider;
    public RecommendItemProvider recommendItemProvider;

    public DynamicRecommendAdapter(@Nullable List<Parcelable> data) {
        super(data);
        init();
    }

    @Override
    public void initProviders() {
        recommendProvider = new ShareDynamicAdapter();
        providers.register(recommendProvider);
        dataProvider = new ShareDynamicAdapter2();
        providers.register(dataProvider);
        chapterProvider = new ShareChapterProvider();
        providers.register(chapterProvider);
        shareProvider = new ShareProvider();
        providers.register(shareProvider);
        recommendItemProvider = new RecommendItemProvider();
        providers.register(recommendItemProvider);
    }

    /**
     * One tag goes to two providers under different setter names, and neither call redraws rows
     * that are already bound.
     */
    public void setKeyword(String tag) {
        recommendProvider.setSourceType(tag);
        dataProvider.setSourceTag(tag);
    }

    /**
     * The category reaches four providers; ShareChapterProvider uses it to decide whether its
     * label is shown or hidden.
     */
    public void setCategory(String category) {
        recommendProvider.setTabType(category);
        dataProvider.setPageType(category);
        chapterProvider.setCategory(category);
        shareProvider.setKeyword(category);
    }

    public void setHeaderVisible(boolean visible) {
        dataProvider.setHideCircleName(visible);
    }

    /**
     * Unlike the other setters, this one calls notifyDataSetChanged, so the new visibility shows
     * at once rather than at the next bind.
     */
    public void setFooterVisible(boolean visible) {
        recommendItemProvider.setVisible(visible);
        notifyDataSetChanged();
    }

    public void setTopicData(DynamicActionListener listener) {
        recommendProvider.setListener(listener);
        dataProvider.setCallback(listener);
    }

    public void setRecommendListener(ShareDynamicRecommendItemView.RecommendListener listener) {
        recommendItemProvider.setListener(listener);
    }

    /**
     * Both this setter and the one above hand their listener to recommendItemProvider.setListener,
     * which picks its overload by argument type.
     */
    public void setItemListener(RecommendItemProvider.ItemListener listener) {
        recommendItemProvider.setListener(listener);
    }

    @Override
    public int getItemType(Parcelable item) {
        if (item instanceof DynamicRecommendList) {
            return TYPE_RECOMMEND;
        } else if (item instanceof DynamicDataInfo) {
            // Example: a DynamicDataInfo with type 4 gives TYPE_DYNAMIC (600), the type
            // ShareChapterProvider reports. Type 0 or type 5 falls through to TYPE_DEFAULT.
            int type = ((DynamicDataInfo) item).getType();
            if (type == 1) {
                return TYPE_SINGLE;
            } else if (type == 2) {
                return TYPE_DEFAULT;
            } else if (type == 3) {
                return TYPE_ACTIVITY;
            }else if (type == 4){
                return TYPE_DYNAMIC;
            }
        }
        // Items of any other class, and DynamicDataInfo items of an unlisted type, are drawn as
        // TYPE_DEFAULT instead of failing.
        return TYPE_DEFAULT;
    }
}
