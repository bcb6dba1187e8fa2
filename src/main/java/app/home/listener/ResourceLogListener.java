package app.home.listener;

import com.elnoren.mobile.resource.ui.ResourceLog;

/**
 * describe 资源学习记录点击事件监听
 */
public interface ResourceLogListener {

    /**
     * 重试
     */
    void onRetry();

    /**
     * 刷新
     */
    void onRefresh();

    /**
     * 资源学习记录点击
     */
    void onResourceLogClick(ResourceLog resourceLog);

}
