/*
 * Reuses the notice editor as a topic composer: on create it changes the title, hides the send
 * button and the menu, and uploads get the topicDiscuss tag with the display and push flags set to
 * "0". publish posts the content in the background. When the result is 1 and a topic comes back,
 * it converts the topic to attachments and tags each one. It then returns them to the calling
 * screen as an attachmentList extra under RESULT_OK and closes.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.fanzhou.to.TMsg;

import app.mobile.main.common.AppConstants;
import app.net.ApiUrls;
import app.core.main.attachment.TopicReplyHelper;
import app.common.task.TaskCallback2;
import app.common.task.PostTaskWithResult;
import app.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知页创建话题
 */
public class TopicDiscussionActivity extends CreateNoticeActivity2 {
    /**
     * Filled from resources at the start of every onCreate and empty until then.
     */
    public static String createTopicTitle = "";
    @Override
    public void publish(int start, String content) {
        String url = ApiUrls.buildPublishUrl(this, start, content, null, 1);
        PostTaskWithResult<NoticeInfo> createTask = new PostTaskWithResult<>(this, url, NoticeInfo.class, new TaskCallback2() {

            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object object) {
                // When the result is not 1 or there is no topic, no result is set and the activity
                // stays open.
                TMsg tmsg = (TMsg) object;
                if (tmsg.getResult() == 1) {
                    NoticeInfo topic = (NoticeInfo) tmsg.getMsg();
                    if (topic != null) {
                        // May return null; in that case the result intent carries an empty list.
                        List<Attachment> attachments = TopicReplyHelper.toAttachments(TopicDiscussionActivity.this, topic);
                        if (attachments != null) {
                            for (Attachment attachment : attachments) {
                                // Uses the same tag that createUploadParam puts on uploads.
                                attachment.getAtt_notice().setTag("topicDiscuss");
                            }
                        }
                        Intent intent = new Intent();
                        // Wrapped in an ArrayList because putParcelableArrayListExtra only accepts
                        // that type; the calling screen reads it under the attachmentList key.
                        intent.putParcelableArrayListExtra("attachmentList", attachments != null ? new ArrayList<>(attachments) : new ArrayList<>());
                        setResult(RESULT_OK, intent);
                        ToastUtils.show(TopicDiscussionActivity.this, "发布成功");
                        finish();
                        return;
                    }
                }
                ToastUtils.show(TopicDiscussionActivity.this, "发布失败");
            }
        });
        // Runs on the shared thread pool, so this request does not wait behind other AsyncTasks;
        // no arguments are passed because the URL is already given to the task.
        createTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public NoticeUploadParam createUploadParam() {
        // Starts from the superclass parameters and overrides only three of their fields.
        NoticeUploadParam param = super.createUploadParam();
        param.setMsg_show("0");
        param.setPush("0");
        param.setTag("topicDiscuss");
        return param;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate, so the static title is already set while the superclass
        // runs its setup.
        createTopicTitle = getResources().getString(R.string.topiclist_createTopic);
        super.onCreate(savedInstanceState);
        bottomBar.sendView.setVisibility(View.GONE);
        titleView.setText(createTopicTitle);
        moreView.setVisibility(View.GONE);

        // In text-edit mode the bottom bar and attachment area are hidden, and the cursor is
        // placed at the start of the content.
        if (mode == AppConstants.MODE_TEXT_EDIT) {
            bottomBar.setVisibility(View.GONE);
            attachLayout.setVisibility(View.GONE);
            contentEdit.requestFocus();
            contentEdit.setSelection(0);
        }
    }
}
