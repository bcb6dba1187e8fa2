/*
 * Opens rich-text editors for a web page and reacts to their results. A message with a from field
 * launches RichEditorFragment, for a student when from is 1 or for editing when from is 2, each
 * with its own request code. A message without from builds an editor page URL from a tool
 * configuration plus the page's params and launches it in WebAppViewerFragment. onActivityResult
 * reloads the current web view when that editor page returns, and finishes the host activity when
 * the edit screen returns RESULT_OK.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.ui.WebClient;

import app.core.course.view.chapter.detail.content.page.ChapterFragment;
import app.core.config.network.SchedulerConfig;
import app.common.app.ActivityLauncher;
import app.jsbridge.JsClientName;
import app.core.net.editor.RichEditorFragment;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_RICHEIDTOR_CREATE")
public class RichEditorCreateHandler extends BaseJsClient {

    public static final int REQUEST_ACTIVITY_FROM_STUDENT = 34049;
    /**
     * The edit code is one more than the student code, so the two always differ.
     */
    public static final int REQUEST_ACTIVITY_EDIT = REQUEST_ACTIVITY_FROM_STUDENT + 1;
    /**
     * An arithmetic right shift by 17 of a 32-bit hash leaves a value between -16384 and 16383.
     */
    public static final int REQUEST_EDITOR = "RichEidtorCreateJsProtocalExecutor".hashCode() >> 17;

    public RichEditorCreateHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDITOR) {
            // Reloads for any resultCode, including when the editor was cancelled.
            webClient.getWebView().reload();
        } else if (requestCode == REQUEST_ACTIVITY_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void handle(String message) {
        if (TextUtils.isEmpty(message)) return;
        try {
            JSONObject msg = new JSONObject(message);

            if (msg.has("from")) {
                int from = msg.optInt("from");
                // Values of from other than 1 and 2 launch nothing.
                if (from == 1) {
                    String stuId = msg.optString("stuId");
                    String activeId = msg.optString("activeId");
                    int mode = msg.optInt("mode");
                    int groupActive = msg.optInt("groupActive");

                    Bundle bundle = new Bundle();
                    bundle.putInt("from", from);
                    bundle.putString("stuId", stuId);
                    bundle.putInt("mode", mode);
                    bundle.putInt("groupActive", groupActive);
                    bundle.putString("aid", activeId);
                    ActivityLauncher.launch(getViewerFragment(), RichEditorFragment.class, bundle, REQUEST_ACTIVITY_FROM_STUDENT, false);
                } else if (from == 2) {
                    String activeId = msg.optString("activeId");
                    int mode = msg.optInt("mode");
                    int editType = msg.optInt("editType");

                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", mode);
                    bundle.putInt("editType", editType);
                    bundle.putString("aid", activeId);
                    // The edit path passes from as 0 to the fragment, not the 2 it received.
                    bundle.putInt("from", 0);
                    ActivityLauncher.launch(getViewerFragment(), RichEditorFragment.class, bundle, REQUEST_ACTIVITY_EDIT, false);
                }
            } else {
                WebViewerParams params = new WebViewerParams();

                // conf gets nojob true unless the host is a ChapterDetailActivity or the viewer
                // fragment is a ChapterFragment; the tools list is added in both cases.
                JSONObject conf = new JSONObject();
                // 撤销作业权限
                if ((activity != null && activity instanceof ChapterDetailActivity)
                        || (getViewerFragment() != null && getViewerFragment() instanceof ChapterFragment)) {

                } else {
                    conf.put("nojob", true);
                }
                JSONArray tools = new JSONArray();
                tools.put("image");
                tools.put("camera");
                tools.put("audio");
                tools.put("cloud");
                tools.put("file");
                tools.put("note");
                tools.put("qa");
                //增加拷贝课程链接tools
                tools.put("cx_copy_link");

                tools.put("bbs");
                tools.put("chapter");
                tools.put("work");
                conf.put("tools", tools);


                // strConf is never empty here because it holds at least the tools list.
                // organizeConf keeps the unencoded JSON for the bundle, while strConf is
                // URL-encoded as UTF-8 for the query string.
                String strConf = conf.toString();
                String organizeConf;
                if (!TextUtils.isEmpty(strConf)) {
                    organizeConf = strConf;
                    strConf = URLEncoder.encode(strConf, "utf-8");
                } else {
                    organizeConf = "";
                }


                // params is optional and an empty value is passed on as is. The raw text is kept
                // in organize for the bundle, and only query is encoded.
                String query = msg.optString("params", "");
                String organize = query;
                if (!TextUtils.isEmpty(query)) {
                    query = URLEncoder.encode(query, "utf-8");
                }

                // The current time in milliseconds is appended as t, so calls made in different
                // milliseconds produce different URLs.
                long time = System.currentTimeMillis();

                // For example, a conf of {"tools":["image"]} would appear here as
                // %7B%22tools%22%3A%5B%22image%22%5D%7D.
                String url = String.format(SchedulerConfig.BASE_URL + "ananas/editor-inner.html?conf=%s&params=%s&t=%s", strConf, query, time + "");

                params.setUrl(url);
                params.setTitle(msg.optString("title"));
                // Falls back to a fixed new-chapter title when the message has no title.
                if (TextUtils.isEmpty(params.getTitle())) {
                    params.setTitle("新建章节");
                }
                params.setUseClientTool(1);

                Bundle bundle = new Bundle();
                bundle.putParcelable("webViewerParams", params);
                bundle.putString("params", organize);
                bundle.putString("conf", organizeConf);
                // Launched with REQUEST_EDITOR, so onActivityResult reloads the page when this
                // editor returns.
                ActivityLauncher.launch(getViewerFragment(), WebAppViewerFragment.class, bundle, REQUEST_EDITOR, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
