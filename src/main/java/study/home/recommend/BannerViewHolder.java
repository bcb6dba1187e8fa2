/*
 * Shows a list of banner ads as a rounded, auto-playing carousel inside one row of a recycler
 * list, and passes taps on to an optional listener. The constructor configures the carousel once.
 * After that, bind either restores a saved carousel state or loads the ads' image URLs afresh. The
 * carousel's view tag holds the hashCode of the last list loaded, and bind uses it to decide
 * whether a saved state still belongs to the data being shown.
 */
package study.home.recommend;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.homepage.bean.BannerBean;
import com.elnoren.mobile.study.home.homepage.ui.banner.BannerLayoutManager;
import com.elnoren.mobile.study.home.homepage.ui.banner.BannerView;

import app.common.util.DensityUtils;
import app.home.banner.DefaultImageLoader;
import app.recommend.ui.RecommendItem;

import java.util.ArrayList;
import java.util.List;

public class BannerViewHolder extends RecyclerView.ViewHolder implements RecommendItem,BannerView.OnBannerClickListener{
    public BannerView banner;
    public View divider;
    public BannerClickListener listener;

    public BannerViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    private void bindViews() {
        divider = itemView.findViewById(R.id.view_divider);
        banner = itemView.findViewById(R.id.view_banner);
        // Converts a 6 dp corner radius to pixels for the current screen density.
        banner.setCornerRadius(DensityUtils.dp2px(banner.getContext(), 6));
        //轮播点
        banner.setIndicatorPosition(15,10);//设置轮播点
        //轮播点未选中颜色
        banner.setIndicatorNormalColor("#FFFFFF");
        //轮播点选中颜色
        banner.setIndicatorSelectedColor("#3D97D6");
        //轮播点选中宽度
        banner.setIndicatorSelectedWidth(5);
        //轮播点正常宽度
        banner.setIndicatorWidth(5);
        //轮播点高度
        banner.setIndicatorHeight(5);
        //轮播点间隔
        banner.setIndicatorMargin(8);
        //轮播间隔时长
        banner.setIntervalTime(4000);
        banner.setImageLoader(new DefaultImageLoader());
        banner.setAutoPlay(true);
        // The holder is the carousel's click listener itself and forwards each tap through
        // onItemClick.
        banner.setOnBannerClickListener(this);
    }

    /**
     * Of all state types, only a BannerLayoutManager.SavedState is used; null or any other
     * Parcelable always reloads the images.
     */
    public void bind(List<BannerBean> ads, int position, Parcelable state){
        if(ads == null || ads.isEmpty()){
            divider.setVisibility(View.GONE);
            // Clearing the tag as well means the next non-empty list always reloads its images,
            // even if a saved state is passed in.
            banner.clear();
            banner.setTag(null);
        }else{
            divider.setVisibility(View.VISIBLE);

            if(state instanceof BannerLayoutManager.SavedState){
                Integer tag = (Integer) banner.getTag();
                // A List's hashCode comes from its elements, so rebinding a list with the same
                // content matches the tag. The early return then keeps the restored position and
                // skips reloading images. A changed list normally gives a different hash and falls
                // through to setImages.
                if(tag != null && ads.hashCode() == tag){
                    banner.restoreInstanceState(state);
                    return;
                }
            }

            List<String> images = new ArrayList<>();
            for(BannerBean ad : ads){
                images.add(ad.getImgUrl());
            }
            banner.setImages(images);
            // The tag is recorded after loading, so a later bind with equal content can restore
            // instead of reload.
            banner.setTag(ads.hashCode());
        }
    }


    public Parcelable saveState(){
        return banner.saveInstanceState();
    }

    @Override
    public void onItemClick(int position) {
        // A tap is simply dropped when no listener has been set.
        if(listener != null){
            listener.onItemClick(position);
        }
    }

    public void setListener(BannerClickListener listener){
        this.listener = listener;
    }

    public interface BannerClickListener{
        void onItemClick(int position);
    }
}
