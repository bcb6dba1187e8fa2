/*
 * Forwards a resource from the web page to a group discussion as a new topic, then reports the
 * outcome to both the user and the page. handle reads the tip messages. Only when the catalogue id
 * equals RES_CATA_ID and the target type is 0 does it build ForwardParams with one attachment and
 * one target group, then start the topic editor for FORWARD_REQUEST_CODE. onActivityResult checks
 * the returned "success" extra. A non-empty value leads to showForwardResult, which may offer to
 * open the group and posts {"result":1} to the page; otherwise the error message is shown as a
 * toast. group, successMessage and errorMessage carry state from the request to its result.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.fanzhou.ui.WebClient;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.core.mobile.forward.ForwardHelper;
import app.main.mobile.topic.folder.FolderNavigator;
import app.jsbridge.JsClientName;
import app.mobile.ui.dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_RES_PUBLISH")
public class ForwardResourceClient extends BaseJsClient {
    /**
     * Catalogue id for the resource library; handle starts no forward for any other id.
     */
    public static final String RES_CATA_ID = "100000001";//资料库
    public static final int FORWARD_REQUEST_CODE = 0xf586;
    /**
     * Target group of the last forward, kept so the confirm button in the result dialog can open
     * its folder page.
     */
    public Group group;
    public String successMessage;
    public String errorMessage;
    // 转发时的资源类型
    public int sourceType;
    /**
     * Bound to the main looper so the JS event is delivered on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public ForwardResourceClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    //js传递json信息，在手机中转发，type=0表示转发到讨论区
    @Override
    public void handle(String params) {
        if (StringUtils2.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            String cataId = jsonObject.optString("cataid");
            JSONObject target = jsonObject.optJSONObject("target");
            int targetType = target.optInt("type");
            JSONObject tipMsg = target.optJSONObject("tipMsg");
            // The messages are replaced only when tipMsg is present, so without it the values from
            // an earlier call remain.
            if (tipMsg != null) {
                successMessage = tipMsg.optString("sucMsg");
                errorMessage = tipMsg.optString("errMsg");
            }
            // Reset on every call and changed only in the resource library branch below.
            sourceType = 0;
            if (RES_CATA_ID.equals(cataId)) {
                sourceType = 3;
                // The whole request JSON is passed, so the attachment is parsed from the same
                // payload.
                Attachment attachment = ForwardHelper.parseAttachment(params, sourceType);
                if (targetType == 0) {
                    String targetInfo = target.optString("targetInfo");
                    group = JsonParser.getInstance().fromJson(targetInfo, Group.class);
                    List<Attachment> attachmentList = new ArrayList<>();
                    attachmentList.add(attachment);
                    ArrayList<Group> selectedGroupList = new ArrayList<>();
                    selectedGroupList.add(group);
                    SourceData sourceData = new SourceData();
                    sourceData.setSubjectJson(params);
                    sourceData.setSourceType(sourceType);
                    ForwardParams forwardParams = new ForwardParams();
                    forwardParams.setAttachmentList(attachmentList);
                    forwardParams.setForwardMode(0);
                    forwardParams.setSourceType(sourceType);
                    forwardParams.setSourceData(sourceData);
                    Intent intent = new Intent(activity, CreateTopicActivityNew.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("forwardParams", forwardParams);
                    bundle.putParcelableArrayList("selectedGroups", selectedGroupList);
                    bundle.putInt("from", 3);
                    intent.putExtra("args", bundle);
                    // Started on the activity with FORWARD_REQUEST_CODE so the result returns to
                    // onActivityResult.
                    getActivity().startActivityForResult(intent, FORWARD_REQUEST_CODE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openGroupPage() {
        FolderNavigator.open(getActivity(), group);
    }

    private void showForwardResult() {
        // The dialog appears only when a success message was sent; the JS notification below is
        // sent either way.
        if (!StringUtils2.isEmpty(successMessage)) {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setTitle("提示");
            builder.setMessage(successMessage);
            builder.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Uses the group stored by the last handle call.
                    openGroupPage();
                }
            });
            builder.setNegativeButton(activity.getString(R.string.dialog_btn_add_group_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

        final JSONObject result = new JSONObject();
        try {
            result.put("result", 1);
            // Posted through the main-thread handler so triggerJs runs on the UI thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    triggerJs(getClientName(), result.toString());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FORWARD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            String success = data.getStringExtra("success");
            // A non-empty "success" extra marks a completed forward; any other result shows
            // errorMessage, which may be empty if the page sent no tipMsg.
            if (!StringUtils2.isEmpty(success)) {
                showForwardResult();
            } else {
                ToastUtils.show(activity, errorMessage);
            }
        }
    }
}
