/*
 * Binds a dynamic entry row for the feed adapter's TYPE_DYNAMIC items, filling images, a chapter
 * line, a creator line, a title, content and a label from a DynamicDataInfo. The entry's type
 * decides which text fields are used. Type 3 shows the resource title and the summary as title and
 * content; other types show the summary in the chapter line instead. After that, the category set
 * by the adapter can override the label.
 */
package app.note.detail;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.widget.ShareDynamicItemImageLayout;

import app.note.upload.TextViewHelper;
import app.common.util.StringUtils2;
import app.list.adapter.BaseAdapter2;
import viewholder.ItemViewHolder;

import java.util.List;

public class ShareChapterProvider extends BaseAdapter2<Parcelable, ItemViewHolder> {
    /**
     * The field starts non-null, so the comparisons in bindChapter work before setCategory runs.
     */
    public String category = "";

    @Override
    public int getLayoutId() {
        return R.layout.item_share_dynamic_chapter_new;
    }

    @Override
    public int getViewType() {
        return DynamicRecommendAdapter.TYPE_DYNAMIC;
    }


    @Override
    public void onBind(ItemViewHolder helper, Parcelable topicRecommend, int position) {
        // Items of other classes leave the row as it was inflated or last bound.
        if (topicRecommend instanceof DynamicDataInfo) {
            bindChapter(helper, topicRecommend);
        }
    }

    public void bindChapter(ItemViewHolder helper, Parcelable topicRecommend) {
        final DynamicDataInfo di = (DynamicDataInfo) topicRecommend;
        DynamicSubject topic = di.getData();
        final TextView tvRecommend = (TextView) helper.getView(R.id.tvRecommend);
        final TextView tvTitle = (TextView) helper.getView(R.id.tv_note_title); //标题
        final TextView tvContent = (TextView) helper.getView(R.id.tv_note_content); //内容
        final TextView tvCreator = (TextView) helper.getView(R.id.tv_creator);
        final TextView tv_chapter = (TextView) helper.getView(com.fanzhou.R.id.tv_chapter);
        final ShareDynamicItemImageLayout vgImages = (ShareDynamicItemImageLayout) helper.getView(R.id.vg_images);
        // The label goes back to its default text "推荐" on every bind, so a recycled row that
        // showed "活动" does not keep that text.
        tvRecommend.setText("推荐");
        int type = di.getType();
        List<TopicImage> images = topic.getImgs();
        // With images, the title is cut to 2 lines and the content to 3 to leave room; without
        // images they get 3 and 5. The third argument is true only for more than six images, for
        // example 7.
        if (images != null && !images.isEmpty()) {
            vgImages.setVisibility(View.VISIBLE);
            vgImages.setImages(images, null, images.size() > 6);
            tvTitle.setMaxLines(2);
            tvContent.setMaxLines(3);
        } else {
            vgImages.setVisibility(View.GONE);
            tvTitle.setMaxLines(3);
            tvContent.setMaxLines(5);
        }
        if (type == 3) {
            tv_chapter.setVisibility(View.GONE);
        } else {
            tv_chapter.setVisibility(View.VISIBLE);
            tv_chapter.setText(topic.getSummary());
        }

        // Type 3 fills the creator line from getMagname, and other types fill it from getResTitle.
        // Its compound drawables are cleared on every bind because rows are recycled.
        if (type == 3) {
            tvCreator.setText(topic.getMagname());
        } else {
            tvCreator.setText(topic.getResTitle());
        }
        tvCreator.setVisibility(View.VISIBLE);
        tvCreator.setCompoundDrawables(null, null, null, null);
        String seeFull = topic.getSummary();
        // Title and content show only for type 3, and only when they have text. The title uses a
        // blank check but the content only an empty check, so a summary made of spaces still
        // shows.
        if (type == 3) {
            String title = topic.getResTitle();
            if (StringUtils2.isBlank(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                TextViewHelper.setText(tvTitle, title);
            }
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (type == 3) {
            if (TextUtils.isEmpty(seeFull)) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
                TextViewHelper.setText(tvContent, seeFull);
            }
        } else {
            tvContent.setVisibility(View.GONE);
        }
        // Category "1" turns the label on and relabels it for entries whose getIsActivity is 1.
        // Category "12" hides the label. Any other category leaves its visibility as it was.
        if (StringUtils2.isEqual(category, "1") && di.getIsActivity() == 1) {
            tvRecommend.setVisibility(View.VISIBLE);
            tvRecommend.setText("活动");

        }
        if (StringUtils2.isEqual(category, "12")) {
            tvRecommend.setVisibility(View.GONE);
        }

    }


    public void setCategory(String category) {
        this.category = category;
    }
}
