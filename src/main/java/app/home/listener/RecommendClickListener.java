package app.home.listener;

import android.view.View;

import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

/**
 * 推荐相关点击事件回调
 */
public interface RecommendClickListener {

    /**
     * 推荐item点击
     */
    void onRecommendViewClick(View view, RecommendData data);

    /**
     * 推荐item点击
     */
    void onRecommendItemClick(RecommendData data, int position);

}
