/*
 * Connects a web page's recording requests to the shared RecordingManager and VoiceManager
 * singletons and sends progress and results back to the page through triggerEvent. handle chooses
 * a mode from "audioType": 1 and 2 record in place, and 2 hands recorder callbacks to
 * VoiceManager. Mode 3 starts, pauses, stops or resets by "recordstatus", and any other value
 * opens AudioRecordActivity, whose result comes back in onActivityResult. A random recordUuid
 * marks this client's recording, so busy checks, release and canExit act only on it. isUploading
 * blocks new recordings from onUploadStarted until the upload succeeds, fails or is canceled. The
 * constructor registers on EventBus, so destory must run to unregister and release.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.fanzhou.ui.WebClient;

import app.mobile.ui.dialog.AlertDialogBuilder;
import app.core.base.json.GsonFactory;
import app.mobile.event.record.RecordPageEvent;
import app.mobile.main.live.audio.AudioLiveManager;
import app.jsbridge.JsClientName;
import app.main.media.recorder.RecordingManager;
import app.core.study.voice.VoiceManager;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.common.util.ToastHelper;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开录音界面，在clientName为CLIENT_AUDIO_RECORD
 */
@JsClientName(name = "CLIENT_AUDIO_RECORD")
public class AudioRecordClient extends BaseJsClient implements RecordingManager.RecordingListener, VoiceManager.VoiceListener {

    /**
     * Request code given to startActivityForResult and matched in onActivityResult.
     */
    private int REQUEST_RECORD = 101;
    /**
     * Overwritten by every handle call; onActivityResult reads the latest value, so 1 means cloud
     * data and anything else means an attachment.
     */
    private int from = 0;
    /**
     * Mode of the latest request; recorder, upload and exit callbacks all branch on it. The
     * default 0 is the record-page mode.
     */
    private int audioType = 0;
    /**
     * Set once the user has confirmed leaving, so that canExit lets the next exit through without
     * showing the dialog again.
     */
    private boolean finishRequested = false;
    /**
     * True between onUploadStarted and the matching success, failure or cancel callback.
     */
    private boolean isUploading = false;
    /**
     * Fixed per instance; it is set as RecordingManager's current uuid and compared in canExit, so
     * this client only guards a recording it started.
     */
    private String recordUuid;
    /**
     * Parsed from the request's funConfig in mode 2; the raw string is also handed to
     * VoiceManager.
     */
    private VoiceParams.FunConfigs funConfig;
    /**
     * Millisecond timestamp made once per client, so every mode-2 request from this client gives
     * VoiceManager the same session id.
     */
    private String recordSessionId;
    /**
     * The longest recording in milliseconds; 0 sets no cap.
     */
    private long maxDuration;


    /**
     * Registering here ties this instance to EventBus until destory unregisters it.
     */
    public AudioRecordClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
        EventBus.getDefault().register(this);
        recordUuid = UUID.randomUUID().toString();
        if (StringUtils2.isBlank(recordSessionId)) {
            recordSessionId = createSessionId();
        }
    }

    /**
     * Empty input returns at once; malformed JSON is logged and the request is dropped.
     */
    @Override
    public void handle(String json) {
        try {
            if (StringUtils2.isEmpty(json)) {
                return;
            }

            JSONObject object = new JSONObject(json);
            from = object.optInt("from", 0);
            audioType = object.optInt("audioType", 0);
            // 是否关闭语音直播的语音
            int closeLive = object.optInt("closeAudio", 0);

            // Runs for every request, before any mode check.
            AudioLiveManager.getInstance().setLiveId("");

            // Set before the busy check, so even a mode-2 request that goes no further routes
            // VoiceManager results to onResult.
            if (audioType == 2) {
                VoiceManager.getInstance().setVoiceListener(this);
            }

            // While RecordingManager reports busy for this uuid, nothing below runs, not even the
            // record-page path.
            if (RecordingManager.isBusy(activity, recordUuid)) {
                return;
            }

            if (audioType == 1 || audioType == 2) {
                // A new recording can't start while the previous one is still uploading.
                if (isUploading) {
                    ToastHelper.show(activity, "有录音正在上传，请稍后再试");
                    return;
                }
                if (RecordingManager.getInstance() == null) {
                    RecordingManager.init(activity);
                }
                // closeAudio 1 in mode 2 only closes the voice and leaves the recorder untouched.
                if (audioType == 2 && closeLive == 1) {
                    VoiceManager.getInstance().closeVoice();
                    return;
                } else {
                    // Claiming the current uuid before starting lets canExit recognise this
                    // recording as its own.
                    RecordingManager.setCurrentUuid(recordUuid);
                    if (audioType == 2) {
                        funConfig = GsonFactory.fromJson(object.optString("funConfig"), VoiceParams.FunConfigs.class);
                        // In live mode, recorder callbacks go to VoiceManager's listener instead
                        // of this client, so the upload toast and attachment event below do not
                        // apply.
                        RecordingManager.getInstance().setListener(VoiceManager.getInstance().getRecordListener());
                        RecordingManager.getInstance().setLiveMode(true);
                        VoiceManager.getInstance().setSessionId(recordSessionId);
                        VoiceManager.getInstance().setFunConfig(object.optString("funConfig"));
                    } else {
                        RecordingManager.getInstance().setListener(this);
                    }
                    RecordingManager.getInstance().setAudioType(audioType);
                    // Starts only when the state is neither 1 nor 4. For example, a repeated
                    // request while state is 4 does nothing; it does not resume or restart.
                    if (RecordingManager.getInstance().getState() != 1 && RecordingManager.getInstance().getState() != 4) {
                        RecordingManager.getInstance().startRecord(maxDuration);
                    }
                }
            } else if ((audioType == 3)) {
                if (isUploading) {
                    ToastHelper.show(activity, "有录音正在上传，请稍后再试");
                    return;
                } else {
                    // 1 starts, 2 pauses, 3 stops and 4 pauses and resets. Missing or values below
                    // 1 take the start branch below, and values above 4 do nothing.
                    int recordstatus = object.optInt("recordstatus", 0);
                    if (recordstatus >= 1) {
                        if (recordstatus == 1) {
                            if (RecordingManager.getInstance() == null) {
                                RecordingManager.init(activity);
                            } else if (RecordingManager.getInstance().getState() == 1) {
                                return;
                            }
                            RecordingManager.setCurrentUuid(recordUuid);
                            RecordingManager.getInstance().setListener(this);
                            RecordingManager.getInstance().setAudioType(audioType);
                            RecordingManager.getInstance().startRecord(maxDuration);
                        } else if (recordstatus == 2) {
                            if (RecordingManager.getInstance() != null && RecordingManager.getInstance().getState() == 1) {
                                RecordingManager.getInstance().pause();
                            }
                        } else if (recordstatus == 3) {
                            // Stop is called without a state check, unlike pause.
                            if (RecordingManager.getInstance() != null)
                                RecordingManager.getInstance().stop();
                        } else if (recordstatus == 4) {
                            if (RecordingManager.getInstance() != null && RecordingManager.getInstance().getState() == 1) {
                                RecordingManager.getInstance().pause();
                            }

                            // After the reset, status 4 with time 0 is reported directly to the
                            // page rather than through a recorder callback.
                            RecordingManager.reset();
                            triggerEvent(buildStatusJson(4, 0));
                        }
                        return;
                    } else {
                        if (RecordingManager.getInstance() == null) {
                            RecordingManager.init(activity);
                        }
                        RecordingManager.setCurrentUuid(recordUuid);
                        RecordingManager.getInstance().setListener(this);
                        RecordingManager.getInstance().setAudioType(audioType);
                        RecordingManager.getInstance().startRecord(maxDuration);
                    }
                }
            } else {
                // Any other audioType, including the default 0.
                startRecordPage(from);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Launched from the viewer fragment so that the result returns through onActivityResult. The
     * current mode and this client's uuid go along as extras, and the transition animation is
     * turned off.
     */
    private void startRecordPage(int from) {
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putInt("audioType", audioType);
        bundle.putString("record_uuid", recordUuid);
        intent.putExtras(bundle);
        getViewerFragment().startActivityForResult(intent, REQUEST_RECORD);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Only RESULT_OK with non-null data for REQUEST_RECORD is handled; the page receives
     * ThirdCloudData fields when from is 1, otherwise the attachment as JSON.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORD && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            if (from == 1) {
                Bundle extras = data.getExtras();
                if (extras == null) return;
                ThirdCloudData resultData = extras.getParcelable("resultData");
                if (resultData != null) {
                    sendCloudData(resultData);
                }
            } else {
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    triggerEvent(JsonParser.getInstance().toJson(attachment));
                }
            }
        }
    }

    /**
     * Sends {"html","size","duration"}; any exception drops the event silently.
     */
    private void sendCloudData(ThirdCloudData data) {
        try {
            JSONObject object = new JSONObject();
            object.put("html", data.getHtml());
            object.put("size", data.getSize());
            object.put("duration", data.getDuration());
            triggerEvent(object.toString());
        } catch (Exception ignored) {
        }
    }


    /**
     * Maps recorder state 1 to status 1, state 4 to 2 and anything else to 0, and converts
     * milliseconds to whole seconds. For example, 65400 ms in state 4 gives
     * {"recordstatus":2,"recordTime":65}.
     */
    @Override
    public void onRecordTimeChanged(long time) {
        if (RecordingManager.getInstance() != null) {
            int status = 0;
            if (RecordingManager.getInstance().getState() == 1) {
                status = 1;
            } else if (RecordingManager.getInstance().getState() == 4) {
                status = 2;
            }
            triggerEvent(buildStatusJson(status, time / 1000));
        }
    }


    /**
     * Mode 1 only notifies the manager, and mode 3 reports status 1 with the elapsed seconds.
     */
    @Override
    public void onRecordStarted() {
        if (audioType == 1) {
            RecordingManager.getInstance().notifyStarted();
        }
        if (audioType == 3 && RecordingManager.getInstance() != null) {
            triggerEvent(buildStatusJson(1, RecordingManager.getInstance().getRecordTime() / 1000));
        }
    }

    /**
     * The same status 2 that onRecordTimeChanged uses for state 4, sent only in mode 3.
     */
    @Override
    public void onRecordPaused() {
        if (audioType == 3 && RecordingManager.getInstance() != null) {
            triggerEvent(buildStatusJson(2, RecordingManager.getInstance().getRecordTime() / 1000));
        }
    }

    /**
     * Clears the upload guard and releases this uuid's recording so the next request can record.
     */
    @Override
    public void onUploadCanceled() {
        isUploading = false;
        RecordingManager.release(recordUuid);
    }

    /**
     * The toast is skipped in live mode (2).
     */
    @Override
    public void onUploadStarted() {
        isUploading = true;
        if (audioType != 2) {
            ToastHelper.show(activity, "录音上传中.....");
        }
    }

    @Override
    public void onUploadFailed() {
        isUploading = false;
        RecordingManager.release(recordUuid);
    }

    /**
     * The attachment goes to the page only outside live mode. The recording is released whether or
     * not an attachment came back.
     */
    @Override
    public void onUploadSuccess(Attachment attachment) {
        RecordingManager.release(recordUuid);
        isUploading = false;
        if (attachment != null) {
            String response = JsonParser.getInstance().toJson(attachment);
            if (audioType != 2) {
                triggerEvent(response);
            }
        }
    }

    /**
     * Builds {"recordstatus":status,"recordTime":time}; a JSONException is only logged and the
     * object built so far is returned.
     */
    private String buildStatusJson(int status, long time) {
        JSONObject object = new JSONObject();
        try {
            object.put("recordstatus", status);
            object.put("recordTime", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Opens the record page only when the latest request used the page mode, meaning any audioType
     * other than 1, 2 or 3.
     */
    @Subscribe
    public void openRecordPage(RecordPageEvent event) {
        if (audioType == 1 || audioType == 2 || audioType == 3) {
            return;
        }
        startRecordPage(from);
    }

    /**
     * In live mode the recording is not released here, but VoiceManager is always released before
     * unregistering from EventBus.
     */
    @Override
    public void destory() {
        if (audioType != 2) {
            RecordingManager.release(recordUuid);
        }
        VoiceManager.getInstance().release();
        EventBus.getDefault().unregister(this);
        super.destory();
    }

    /**
     * These recorder callbacks take no action; mode 3 status comes from the start, pause and
     * time-changed callbacks.
     */
    @Override
    public void onRecordError() {

    }

    @Override
    public void onRecordStopped() {

    }

    @Override
    public void onRecordResumed() {

    }

    @Override
    public void onRecordPrepared() {

    }

    @Override
    public void onRecordCanceled() {

    }


    /**
     * Turns off the transition animation before the base finish handling.
     */
    @Override
    public void onFinish() {
        activity.overridePendingTransition(0, 0);
        super.onFinish();
    }

    /**
     * Blocks exit and asks first only in modes 1 or 3, when this client's uuid is current, the
     * state is 1 or 4, and the user hasn't confirmed yet. For example, mode 3 in state 4 shows the
     * dialog and returns false.
     */
    @Override
    public boolean canExit() {
        if ((audioType == 1 || audioType == 3) &&
                RecordingManager.getInstance() != null &&
                StringUtils2.isEqual(recordUuid, RecordingManager.getCurrentUuid()) &&
                (RecordingManager.getInstance().getState() == 1 || RecordingManager.getInstance().getState() == 4) &&
                !finishRequested) {
            confirmExit();
            return false;
        }
        return true;
    }

    /**
     * VoiceManager results are passed to the page unchanged.
     */
    @Override
    public void onResult(String result) {
        triggerEvent(result);
    }

    /**
     * Current time in milliseconds as a decimal string.
     */
    public String createSessionId() {
        return System.currentTimeMillis() + "";
    }

    /**
     * In mode 3, cancel sets finishRequested and finishes without stopping, and OK stops the
     * recording and stays. In other modes, cancel only closes the dialog, and OK sets
     * finishRequested and finishes.
     */
    public void confirmExit() {
        String content = audioType == 3 ? "是否上传录音" : "退出后录音将丢失，且无法恢复哦";
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setMessage(content);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (audioType == 3) {
                    finishRequested = true;
                    activity.finish();
                }
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (audioType == 3) {
                    RecordingManager.getInstance().stop();
                } else {
                    finishRequested = true;
                    activity.finish();
                }
            }
        });
        builder.show();

    }


}
