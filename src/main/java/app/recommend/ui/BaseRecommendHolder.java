package app.recommend.ui;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import app.home.listener.HomeColumnListener;
import app.home.listener.RecommendClickListener;

/**
 * Base for recommend rows. The adapter sets the listeners and the filter before every bind call.
 */
public abstract class BaseRecommendHolder extends RecyclerView.ViewHolder {
    public RecommendClickListener itemListener;
    public HomeColumnListener callback;
    public RecommendAdapter.ItemFilter itemFilter;

    public BaseRecommendHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(RecommendData data);

    public void setCallback(HomeColumnListener callback) {
        this.callback = callback;
    }

    public void setItemListener(RecommendClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setItemFilter(RecommendAdapter.ItemFilter itemFilter) {
        this.itemFilter = itemFilter;
    }

    /**
     * Returns null by default; only holders that keep scroll state, such as banners, override it.
     */
    public Parcelable saveState() {
        return null;
    }

    /**
     * The state may be null when nothing was saved for this item.
     */
    public void restoreState(Parcelable bannerState) {
    }
}
