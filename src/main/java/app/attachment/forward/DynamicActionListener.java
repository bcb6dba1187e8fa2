/*
 * Callback from one row of the dynamic feed to its screen. Every method hands over the row's
 * DynamicDataInfo, and the image and more-menu events also pass the view that was tapped.
 */
package app.attachment.forward;

import android.view.View;

import com.elnoren.mobile.group.DynamicDataInfo;

/**
 * What a row of the dynamic feed tells its screen: clicks on its parts.
 */
public interface DynamicActionListener {
    void onImagesOperate(DynamicDataInfo info, View container);

    void onNoteTopicClick(DynamicDataInfo info);

    void onOwnNoteTopicClick(DynamicDataInfo info);

    void onCircleClick(DynamicDataInfo info);

    void onPraiseClick(DynamicDataInfo info);

    void onReplyClick(DynamicDataInfo info);

    void onShareClick(DynamicDataInfo info);

    void onCommentClick(DynamicDataInfo info);

    void onMoreClick(DynamicDataInfo info, View view);
}
