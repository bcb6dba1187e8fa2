/*
 * Runs the department group request built by GroupChatLauncher.createDeptGroup and turns the
 * response into an opened group chat. It uses the launcher's public callback, context and handler.
 * onPreExecute starts the callback, and doInBackground issues the GET and polls the chat SDK for
 * the new group. onPostExecute either opens the chat and posts ShowErrorRunnable, or shows a toast
 * and reports 0.
 */
package app.chat.group;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import app.chat.message.MessageFactory;
import app.common.util.HttpUtils;
import app.common.util.ImageLoader2;
import app.common.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCreateTask extends AsyncTask<String, Void, EMGroup> {
    /**
     * The server's msg.text from a successful response; it is written in doInBackground and read
     * later by ShowErrorRunnable on the main thread.
     */
    public String text;
    public String errorMessage;

    public final GroupChatLauncher launcher;

    public GroupCreateTask(GroupChatLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onPreExecute() {
        if (launcher.callback != null) {
            launcher.callback.onPreExecute();
        }
    }

    @Override
    public EMGroup doInBackground(String... params) {
        if (params == null) {
            return null;
        }
        String json = HttpUtils.get(params[0]);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int count = jsonObject.optInt("result", 0);
            if (count == 1) {
                JSONObject msg = jsonObject.optJSONObject("msg");
                if (msg == null) return null;
                // Defaults to null, so a missing groupid makes the task return null.
                String groupId = msg.optString("groupid",null);
                text = msg.optString("text");
                if (!TextUtils.isEmpty(groupId)) {// 1获取群组信息
                    EMGroup newGroup = null;
                    // Five fetches with a 2 s pause after each miss, about 10 s in all. A group
                    // that is never found returns null and ends in the failure toast.
                    for (int i = 0; i < 5; i++) {
                        newGroup = GroupHelper.fetchGroup(groupId);
                        if (newGroup != null) {
                            break;
                        } else {
                            SystemClock.sleep(2000L);
                        }
                    }

                    if (newGroup != null) {
                        GroupHelper.cacheGroup(newGroup);
                    }
                    return newGroup;
                }
            } else {
                errorMessage = jsonObject.optString("errorMsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (HyphenateException e) {
            e.printStackTrace();
            // Error 201 resyncs the group list through the launcher's application context, but
            // this attempt still fails.
            if (e.getErrorCode() == 201) {
                GroupHelper.getInstance(launcher.context.getApplicationContext())
                        .syncGroups();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(EMGroup group) {
        // A destroyed Activity drops the result without a callback.
        if (ImageLoader2.isDestroyed(launcher.context)) {
            return;
        }
        if (group != null) {
            EMConversation conversation = EMClient.getInstance()
                    .chatManager().getConversation(group
                            .getGroupId());
            // When there is no conversation, or it has no messages, a message addressed to the
            // group is saved so it has a first entry.
            if (conversation == null || conversation.getAllMsgCount() == 0) {
                EMMessage message = MessageFactory.create();
                message.setTo(group.getGroupId());
                GroupHelper.saveMessage(message);
            }
            // The text toast runs 100 ms later, after openChattingForGroup has already started the
            // chat activity.
            launcher.handler.postDelayed(new ShowErrorRunnable(this),100);
            launcher.openChattingForGroup(group);
        } else {
            String msg = "操作失败";
            if (!TextUtils.isEmpty(errorMessage)){
                msg = errorMessage;
            }
            ToastUtils.show(launcher.context,msg);
            if (launcher.callback != null) {
                launcher.callback.onPostExecute(0);
            }
        }
    }
}
