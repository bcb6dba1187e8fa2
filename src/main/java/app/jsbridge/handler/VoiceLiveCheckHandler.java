/*
 * Decides, when a page asks, whether a voice live can be started or resumed. If VoiceLiveManager
 * holds no live ID and the message has a synClassroomId, a non-cancelable dialog offers to
 * continue. Confirming requests the live status and joins the unfinished live it reports.
 * Cancelling ends the live through FunConfigHelper, clears the iclass uid and sends an end request
 * for that classroom. If a live ID is held and differs from the message's liveId, a toast reports
 * that another live is running.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.fanzhou.ui.WebClient;

import app.mobile.ui.dialog.AlertDialogBuilder;
import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;
import app.jsbridge.JsClientName;
import app.core.net.live.FunConfigHelper;
import app.core.mobile.live.voice.VoiceLiveManager;
import app.core.net.remote.service.ResultObservableCall;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_VOICE_LIVE_CHECK")
public class VoiceLiveCheckHandler extends BaseJsClient {

    public VoiceLiveCheckHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Joins only when result is 1 and the data object has hasUnfinishedClassroomLive 1; any other
     * response does nothing, and a parse failure is printed.
     */
    private void parseLiveStatus(String apiResult) {
        try {
            JSONObject json = new JSONObject(apiResult);
            int result = json.optInt("result");
            if (result == 1) {
                JSONObject dataInfo = json.optJSONObject("data");
                VoiceParams voiceParams = JsonParser.getInstance().fromJson(dataInfo.toString(), VoiceParams.class);

                //判断是否有 未结束的语音直播
                if (voiceParams != null && voiceParams.getHasUnfinishedClassroomLive() == 1) {
                    joinUnfinishedLive(voiceParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopLiveRequest(String classroomId) {
        // A blank classroom ID sends no request; otherwise the response is observed with the
        // viewer fragment as lifecycle owner.
        if (StringUtils2.isBlank(classroomId)) return;

        try {
            ApiClient.forBaseUrl("https://live.example/").create(ResultObservableCall.class)
                    .endClassroomLive(classroomId).observe(getViewerFragment(), new Observer<ApiResponse<String>>() {
                @Override
                public void onChanged(@Nullable ApiResponse<String> response) {
                    if (response.isLoading() || response.isSuccess()) {

                    } else if (response.isError()) {

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestLiveStatus() {
        try {
            // Observed with the viewer fragment as lifecycle owner. On success the body goes to
            // parseLiveStatus through parseLiveStatusFor; on error
            // FunConfigHelper.handleRequestError gets the host activity.
            ApiClient.forBaseUrl("https://live.example/").create(ResultObservableCall.class)
                    .checkLiveStatus().observe(getViewerFragment(), new Observer<ApiResponse<String>>() {
                @Override
                public void onChanged(@Nullable ApiResponse<String> response) {
                    if (response.isLoading()) {

                    } else if (response.isSuccess()) {
                        parseLiveStatusFor(VoiceLiveCheckHandler.this, response.data);

                    } else if (response.isError()) {
                        FunConfigHelper.getInstance().handleRequestError(activity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void handle(String message) {
        // A finishing activity or an empty message is ignored before any parsing.
        if (activity.isFinishing()) return;

        if (TextUtils.isEmpty(message)) return;

        try {
            JSONObject json = new JSONObject(message);
            String liveId = json.optString("liveId");
            final String classroomId = json.optString("synClassroomId");

            // The resume dialog is offered only when VoiceLiveManager holds no live ID, and it
            // also needs a non-empty classroom ID.
            if (TextUtils.isEmpty(VoiceLiveManager.get(activity).getLiveId())) {
                if (StringUtils2.isEmpty(classroomId)) return;

                showUnfinishedLiveDialog(liveId, classroomId);
            } else {
                // When a live ID is held, a matching liveId does nothing and a different one shows
                // the toast. For example, a held ID of 7 and a message ID of 8 shows the toast.
                if (!TextUtils.equals(liveId, VoiceLiveManager.get(activity).getLiveId())) {
                    ToastUtils.show(activity, R.string.live_other_living);
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUnfinishedLiveDialog(String liveId, final String classroomId) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setMessage("你有未结束的速课直播，是否继续？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestLiveStatus();
            }
        });

        // 结束未完成的语音直播
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // classroomId is always non-empty here, because handle returns before building the
                // dialog when it is empty.
                if (!StringUtils2.isEmpty(classroomId)) {
                    FunConfigHelper.getInstance().endLive(activity, classroomId);
                    FunConfigHelper.getInstance().setIclassUid("");

                    VoiceLiveCheckHandler.stopLive(VoiceLiveCheckHandler.this, classroomId);
                }
            }
        });
        // The dialog cannot be cancelled, so the user must press one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    private void joinUnfinishedLive(VoiceParams voiceParams) {
        // Function configs are applied only when funTag is 1, setting the iclass uid before
        // opening the parsed config; the join happens in either case.
        if (voiceParams.getFunConfigs() != null && voiceParams.getFunConfigs().getFunTag() == 1) {

            FunConfigHelper.getInstance().setIclassUid(voiceParams.getFunConfigs().getIclassuid());
            FunConfigHelper.getInstance().openFunction(activity, FunConfigHelper.parseFunConfig(voiceParams.getFunConfig()));
        }

        VoiceLiveManager.get(activity).join(voiceParams);
    }

    /**
     * Each static helper calls the matching private method on the given handler; stopLive and
     * parseLiveStatusFor are called from the anonymous callbacks above.
     */
    public static void stopLive(VoiceLiveCheckHandler handler, String classroomId) {
        handler.stopLiveRequest(classroomId);
    }

    public static void fetchLiveStatus(VoiceLiveCheckHandler handler) {
        handler.requestLiveStatus();
    }

    public static void parseLiveStatusFor(VoiceLiveCheckHandler handler, String result) {
        handler.parseLiveStatus(result);
    }
}
