/*
 * Starts or stops a voice live broadcast, or plays a recorded one, at the page's request. handle
 * refuses requests during another live session or a recording, parses the JSON into VoiceParams
 * and dispatches on audioLiveType: 1 goes to startLive and 2 to startPlayback. A live start first
 * needs overlay and microphone permission, and then reports push status changes back to the page
 * as events. destory releases the voice live manager.
 */
package app.jsbridge.handler;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.fanzhou.ui.WebClient;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.mobile.base.util.PermissionUtils;
import app.common.util.ToastUtils;
import app.jsbridge.JsClientName;
import app.core.net.live.FunConfigHelper;
import app.core.mobile.live.voice.VoiceLiveManager;
import app.core.mobile.live.voice.VoiceLivePlayer;
import lib.study.mobile.live.voice.VoiceLivePushListener;
import app.live.LiveStateChecker;
import app.mobile.main.live.audio.AudioLiveManager;
import app.main.media.recorder.RecordingManager;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.common.util.ToastHelper;

@JsClientName(name = "CLIENT_CONTROL_VOICE_LIVE")
public class VoiceLiveControl extends BaseJsClient {

    public static final int VOICE_LIVE_CODE = 16535;
    public Activity activity;
    public RxPermissions permissionRequester;
    //当前播放地址
    public String playUrl = "";

    public VoiceLiveControl(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
        // The activity must be a FragmentActivity for this cast and for RxPermissions.
        this.permissionRequester = new RxPermissions((FragmentActivity) this.activity);
        this.clientName = "CLIENT_CONTROL_VOICE_LIVE";
    }

    @Override
    public void handle(String paramString) {
        if (StringUtils2.isEmpty(paramString)) {
            return;
        }
        if (activity.isFinishing()) return;
        // A voice live or playback request is refused while another live session or a recording in
        // state 1 is active; the user gets a toast instead. The page's own voice live is no other.
        if (LiveStateChecker.isLiving() && VoiceLiveManager.get(activity).getLiveInfo() == null) {
            ToastHelper.show(activity, R.string.vl_is_living);
            return;
        }
        if (RecordingManager.getInstance() != null && RecordingManager.getInstance().getState() == 1) {
            ToastHelper.show(activity, R.string.vl_is_recording);
            return;
        }
        // Unparseable JSON yields null and the request ends here.
        VoiceParams params = JsonParser.getInstance().fromJson(paramString, VoiceParams.class);
        if (params == null) {
            return;
        }
        // This runs for every parsed request before the type is checked, so even an unknown type
        // reaches it. Only types 1 and 2 are acted on afterwards.
        AudioLiveManager.getInstance().playAudio("");
        if (1 == params.getAudioLiveType()) {
            startLive(params);
        } else if (2 == params.getAudioLiveType()) {
            startPlayback(params);
        }
    }

    //开始直播
    private void startLive(final VoiceParams params) {
        // Status "0" stops the live. Any other status sets the live id and goes through the
        // permission checks, but only "1" then starts broadcasting, so other values end there.
        if ("0".equals(params.getStatus())) { //结束直播
            VoiceLiveManager.get(activity).stopLive();
        } else {
            VoiceLiveManager.get(activity).setLiveId(params.getLiveId());
            // Without overlay permission, the params are stored, the manager is released and the
            // settings screen is opened. The live does not start once the user grants permission,
            // so the page must send the request again.
            if (PermissionUtils.canDrawOverlays(activity)) {
                permissionRequester.request(Manifest.permission.RECORD_AUDIO)
                        .subscribe(granted -> {
                            if (granted) {
                                if ("1".equals(params.getStatus())) {//开始直播
                                    if (params.getFunConfigs() != null) {
                                        // The iclass uid is set whenever funConfigs is present,
                                        // while the extra functions open only for funTag 1.
                                        FunConfigHelper.getInstance().setIclassUid(params.getFunConfigs().getIclassuid());
                                    }
                                    if (params.getFunConfigs() != null && params.getFunConfigs().getFunTag() == 1) {
                                        FunConfigHelper.getInstance().openFunction(activity, FunConfigHelper.parseFunConfig(params.getFunConfig()));
                                    }
                                    ToastUtils.show(activity, R.string.vl_start_voice_live);
                                    VoiceLiveManager.get(activity).startLive(params);
                                    // The push listener is set right after startLive, so only a
                                    // started live reports push status to the page.
                                    listenPushStatus();
                                }
                            } else {
                                //录音权限被拒绝，取消直播
                                VoiceLiveManager.get(activity).updateParams(params);
                                VoiceLiveManager.get(activity).release();
                                ToastHelper.show(activity, R.string.public_permission_record_audio);
                            }
                        });
            } else {
                //悬浮测浮动框权限被拒绝
                VoiceLiveManager.get(activity).updateParams(params);
                VoiceLiveManager.get(activity).release();
                PermissionUtils.openOverlaySettings(activity);
            }
        }
    }

    private void listenPushStatus() {
        //推流状态监听
        VoiceLiveManager.get(activity).setPushListener(new VoiceLivePushListener() {
            @Override
            public void onPushStatusChanged(int pushStatus) {
                if (VoiceLiveControl.this.webClient != null) {
                    // The JSON is built by string concatenation; for example, a push status of 3
                    // sends {"pushStatus":3}.
                    String json = "{\"pushStatus\":" + pushStatus + "}";
                    VoiceLiveControl.this.webClient.postEvent(getClientName(), json);
                }
            }
        });
    }

    @Override
    public void destory() {
        super.destory();
        VoiceLiveManager.get(activity).release();
    }

    /**
     * 播放回放音频
     */
    private void startPlayback(VoiceParams params) {
        // A request for the URL already playing is ignored. For example, two playback calls with
        // the same URL prepare and play only once.
        if (playUrl.equals(params.getPlayUrl())) return;
        playUrl = params.getPlayUrl();
        VoiceLivePlayer.getInstance().prepare(activity, params.getLiveId());
        VoiceLivePlayer.getInstance().play(playUrl);
    }
}
