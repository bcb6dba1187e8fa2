/*
 * Shows a recommendation block as an auto-playing image carousel with one image per column entry,
 * and shows the dividers only when there are entries. The constructor sets up the carousel once.
 * bind either restores a saved carousel state, when the same list was loaded before, or loads
 * fresh images. A click maps the carousel position back to the column list, and saveState and
 * restoreState let the surrounding list keep the carousel position across rebinding.
 */
package app.home.holder;

import android.os.Parcelable;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.homepage.ui.banner.BannerLayoutManager;
import com.elnoren.mobile.study.home.homepage.ui.banner.BannerView;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import app.home.banner.DefaultImageLoader;
import app.recommend.ui.BaseRecommendHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * class 推荐数据 -> banner
 */
public class BannerViewHolder extends BaseRecommendHolder {

    /**
     * Holds the last state passed to restoreState. bind uses it only when it is a
     * BannerLayoutManager.SavedState and the list matches the one last loaded, and nothing here
     * clears it after use.
     */
    public Parcelable savedState;
    public BannerView bannerView;
    public View topDividerView;
    public View dividerView;

    public BannerViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    private void bindViews() {
        topDividerView = itemView.findViewById(R.id.top_divider);
        dividerView = itemView.findViewById(R.id.view_divider);
        bannerView = itemView.findViewById(R.id.view_banner);
        //图片宽高比例
        bannerView.setAspectRatio(0.4347826F);
        //相邻条目大小
        bannerView.setItemSpace(8, 6);
        bannerView.setIndicatorNormalColor("#80FFFFFF");
        bannerView.setIndicatorSelectedColor("#FFFFFFFF");
        bannerView.setIndicatorSelectedWidth(8);
        bannerView.setIndicatorWidth(5);
        bannerView.setIndicatorHeight(5);
        bannerView.setIndicatorMargin(8);
        bannerView.setIntervalTime(4000);

        bannerView.setImageLoader(new DefaultImageLoader());
        bannerView.setAutoPlay(true);
    }

    @Override
    public void restoreState(Parcelable state) {
        this.savedState = state;
    }

    @Override
    public Parcelable saveState() {
        // Reads the state from the carousel itself rather than from savedState, so it reflects the
        // current position.
        return bannerView.saveInstanceState();
    }

    @Override
    public void bind(RecommendData data) {
        List<ColumnData> columnDataList = data.getData();
        if (columnDataList != null && !columnDataList.isEmpty()) {
            bindBannerClick(data);
            dividerView.setVisibility(View.VISIBLE);
            topDividerView.setVisibility(View.VISIBLE);
            //state相关
            if (savedState instanceof BannerLayoutManager.SavedState) {
                // The view tag holds the hash of the list last passed to setImages. An equal hash
                // means those images are already loaded, so only the position is restored and
                // setImages is skipped.
                Integer tag = (Integer) bannerView.getTag();
                if (tag != null && data.getData().hashCode() == tag) {
                    bannerView.restoreInstanceState(savedState);
                    return;
                }
            }

            //正常轮播
            List<String> imgPaths = new ArrayList<>();
            for (ColumnData columnData : columnDataList) {
                imgPaths.add(columnData.getInfo().getThumb());
            }
            bannerView.setImages(imgPaths);
            // The tag is set after loading so that a later bind of an equal list can take the
            // restore path above.
            bannerView.setTag(columnDataList.hashCode());

        } else {
            // With no entries, the dividers are removed from the layout and the carousel is
            // emptied.
            dividerView.setVisibility(View.GONE);
            topDividerView.setVisibility(View.GONE);
            bannerView.clear();
        }
    }

    private void bindBannerClick(final RecommendData data) {
        bannerView.setOnBannerClickListener(position -> {
            if (callback != null) {
                // The position indexes the list as loaded, because the image paths were added in
                // list order.
                callback.onColumnClick(data.getData().get(position));
            }
        });
    }

}
