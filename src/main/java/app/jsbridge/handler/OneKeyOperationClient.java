/*
 * Starts the one-key operation screen from a JS request and returns its result to the page. handle
 * deserializes the argument into a OneKeyOperationItem, with OneKeyOptCreateGroupItem as its type
 * argument. It then starts OneKeyOperationActivity for result from the viewer fragment. When that
 * activity finishes with RESULT_OK and a non-blank "msg" extra, onActivityResult wraps the message
 * and triggers the JS callback under this client's name.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.bean.OneKeyOptCreateGroupItem;
import com.elnoren.mobile.group.ui.OneKeyOperationActivity;
import com.elnoren.mobile.webapp.bean.OneKeyOperationItem;
import com.fanzhou.loader.DataParser;
import com.fanzhou.ui.WebClient;

import app.mobile.ui.dialog.AlertDialogBuilder;
import app.jsbridge.JsClientName;
import app.common.json.JsonParser;

import java.lang.reflect.ParameterizedType;
import app.common.util.StringUtils2;

/**
 * 打开一键操作
 */
@JsClientName(name = "CLIENT_OPEN_ONEKEYOPERATION")
public class OneKeyOperationClient extends BaseJsClient {
    /**
     * Used both to start the activity and to recognize its result in onActivityResult.
     */
    public static final int REQUEST_CODE_OPERATION = 0;

    public OneKeyOperationClient(Activity context, WebClient webView) {
        super(context, webView);
    }

    @Override
    public void handle(String arg) {
        if (StringUtils2.isEmpty(arg)) return;
        // The parameterized type lets JsonParser fill the item's generic part as
        // OneKeyOptCreateGroupItem, not as a raw map.
        ParameterizedType type = DataParser.type(OneKeyOperationItem.class, OneKeyOptCreateGroupItem.class);
        OneKeyOperationItem item = JsonParser.getInstance().fromJson(arg, type);
        // When parsing yields null, nothing is launched and no callback reaches the page.
        if (item != null) {
            launchOperation(item);
        }
    }

    private void launchOperation(OneKeyOperationItem onKeyItem) {
        Bundle bundle = new Bundle();
        // The item travels to the activity as a Parcelable under the key "oneKeyOperationItem".
        bundle.putParcelable("oneKeyOperationItem", onKeyItem);
        OneKeyOperationActivity.start(getViewerFragment(), bundle, REQUEST_CODE_OPERATION);
    }

    /**
     * 显示创建群弹窗
     */
    private void showCreateGroupDialog(final OneKeyOperationItem item) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setMessage("是否确认创建群聊?");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchOperation(item);
            }
        }).setNegativeButton("", null);
        builder.show();
    }


    /**
     * 显示创建小组弹窗
     */
    private void showCreateSmallGroupDialog(final OneKeyOperationItem item) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setMessage("是否确认创建小组?");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchOperation(item);
            }
        }).setNegativeButton("", null);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OPERATION) {
            // Cancelled results, or results without data, send nothing back to the page.
            if (data == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String json = bundle.getString("msg");
                if (StringUtils2.isBlank(json)) {
                    return;
                }
                // The message is inserted as raw JSON, not as a quoted string, so it must already
                // be valid JSON. For example, msg {"id":1} gives
                // {"type":"groupchat","msg":{"id":1}}.
                String format = "{\"type\":"
                        + "\"groupchat\","
                        + "\"msg\":" + json
                        + "}";
                triggerJs("CLIENT_OPEN_ONEKEYOPERATION", format);

            }
        }
    }
}
