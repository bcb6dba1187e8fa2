package app.home.listener;

import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

/**
 * 首页栏目相关点击事件回调
 */
public interface HomeColumnListener {

    /**
     * 栏目条目点击
     */
    void onColumnClick(ColumnData data);

    /**
     * 推荐数据更多点击
     */
    void onRecommendMoreClick(RecommendData data);

    /**
     * 栏目绘本条目点击
     */
    void onColumnBookClick(ColumnData data);

    /**
     * 栏目群组加入点击
     */
    void onColumnGroupClick(ColumnData data);

    /**
     * 栏目群组条目点击
     */
    void onColumnJoinClick(ColumnData data);

}
