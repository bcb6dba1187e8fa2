/*
 * Backs the note editor: a note is kept in dataUnits, a list of maps each keyed by an actionId and
 * holding one step's strokes, picture, background and recording time, while a bound
 * RecorderService records audio. createNote or openNote must run first, since they set noteId and
 * noteInfo and bind the recorder that most other methods read. Strokes enter through
 * addDrawAction, get times relative to recordStartTime, are merged into the current unit by
 * saveDrawAction and cached to a per-note file that saveNote deletes after storing the JSON.
 * Pictures and audio go through uploadMediaAndRecord, which writes the returned URL, or the local
 * path on failure, back into the matching unit.
 */
package com.selnevio.recordereditor.activity.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.AudioTask;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.EncodeDrawNoteAudioService;
import com.selnevio.recordereditor.service.RecorderService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import app.lib.util.BitmapUtils;
import app.common.core.http.HttpClientHelper;
import e.app.common.net.request.RequestParams;
import app.common.core.http.request.UploadRequest;
import app.recorder.upload.AudioUploader;
import e.app.data.DbManager;
import e.app.editor.contract.model.DrawNoteModel;
import voicenote.controller.ModelCallbacks.NoteCallback;
import app.data.AudioUploadTask;
import app.net.HttpCallback;
import e.app.util.EncodingUtils;
import e.app.util.ImageUtils;
import app.common.util.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import com.bumptech.glide.Glide;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 笔记编辑模型实现
 */
public class DrawNoteModelImpl implements DrawNoteModel {

    /**
     * 绘制笔记布局的状态类型
     */
    public enum DrawNoteLayoutType {
        NONE, OPEN_STROKE_SETTING, SELECTED_STROKE_WIDTH, SELECTED_STROKE_COLOR, OPEN_ERASER_SETTING, SELECTED_ERASER_SIZE,
        HIDE_ALL_SETTINGS, OPEN_MORE_SETTING, OPEN_PHOTO_ALBUM, OPEN_CAMERA, OPEN_CHARACTER_EDITOR, CLOSE_CHARACTER_EDITOR,
        OPEN_HAND_WRITING_SETTING, CLOSE_HAND_WRITING_SETTING, OPEN_HAND_WRITING_OBJECT_SETTING, OPEN_HAND_WRITING_BRUSH_SETTING,
        SELECTED_HAND_WRITING_STROKE_WIDTH, SELECTED_HAND_WRITING_STROKE_COLOR,IS_SYNCING, STOP_SYNCING;
    }

    /**
     * 笔触的初始半径
     */
    public static final int[] STROKE_WIDTHS = {12, 25, 45, 55, 65};
    /**
     * 笔触滑动条在未选中状态的背景图
     */
    public static final int[] CURVE_DRAWABLE_IDS = new int[]{R.drawable.draw_curve_blue, R.drawable.draw_curve_red, R.drawable.draw_curve_green, R.drawable.draw_curve_yellow,
            R.drawable.draw_curve_black, R.drawable.draw_curve_white};
    /**
     * 笔触颜色
     */
    public final static int[] COLORS = new int[]{Color.parseColor("#5598f7"), Color.parseColor("#ff3b30"), Color.parseColor("#77c385"), Color.parseColor("#fad228"),
            Color.parseColor("#5f5f5f"), Color.parseColor("#ffffff")};
    /**
     * 笔触粗细选项的未选中状态图片ID
     */
    public static int[] STROKE_WIDTH_ICON_IDS = new int[]{R.drawable.stroke_with_1, R.drawable.stroke_with_2, R.drawable.stroke_with_3, R.drawable.stroke_with_4, R.drawable.stroke_with_5};
    /**
     * 笔触粗细选项的选中状态图片ID
     */
    public static int[] STROKE_WIDTH_SELECTED_ICON_IDS = new int[]{R.drawable.stroke_with_1_selected, R.drawable.stroke_with_2_selected, R.drawable.stroke_with_3_selected,
            R.drawable.stroke_with_4_selected, R.drawable.stroke_with_5_selected};
    /**
     * 橡皮擦大小
     */
    public int eraserSizeIndex = 0;
    /**
     * 手写笔笔触粗细角标
     */
    public int handWritingWidthIndex = 0;
    /**
     * 手写笔颜色角标
     */
    public int handWritingColorIndex = 0;
    /**
     * 位置服务
     */
    public LocationManager locationManager;
    /**
     * 位置提供者
     */
    public String locationProvider = null;
    /**
     * 地址信息,格式为p:省|c:市|a:区
     */
    public String geographyInfo;
    /**
     * gps位置信息，格式为“经度,纬度”
     */
    public String gpsLocation;
    /**
     * 拍照文件
     */
    public File photoFile;
    /**
     * 笔触颜色角标
     */
    public int strokeColorIndex = 0;
    /**
     * 笔触粗细角标
     */
    public int strokeWidthIndex = 0;
    /**
     * 音频录制状态监听
     */
    public AudioUploader statusListener;
    /**
     * 录音文件路径
     */
    public String recordPath;
    /**
     * 录音文件名
     */
    public String recordName;
    /**
     * 服务连接
     */
    public RecorderServiceConnection serviceConnection;
    /**
     * 笔记id，新建时为voice_＋UUID
     */
    public String noteId;
    /**
     * 当前笔记的操作项的unionId
     */
    public String currentActionId = null;
    /**
     * 当前选中项的角标
     */
    public int selectedActionIndex = -1;
    /**
     * 多协同的同步码
     */
    public String syncKey;

    /**
     * Part of the server sync code before its first underscore; joined back as syncPrefix + "_" +
     * syncKey whenever the class is stopped or an action is sent.
     */
    public String syncPrefix;

    /**
     * 未同步到服务器的操作项（多协同）
     */
    public List<Map> pendingActions = new ArrayList<>();

    /**
     * 尚未合并到数据单元的绘制动作
     */
    public List<Map> unsavedDrawActions = new ArrayList<>();
    /**
     * 这是绘制笔记的主要数据来源，所有的绘图操作都在里面的
     */
    public List<Map> dataUnits = new ArrayList<>();
    /**
     * 录音服务
     */
    public RecorderService.RecorderBinder recorderBinder = null;
    /**
     * 录音开始之后与系统时间的时间范围，用来更新画图的时间戳
     */
    public long timeOffset = 0L;

    /**
     * Background of the current unit: the local path set by onActivityResult is swapped for the
     * download URL once its upload succeeds, a type 3 action clears it, and saveDrawAction and
     * toRelativeTimes copy it into units and into action data.
     */
    public String backgroundImagePath;

    public String brushImagePath;
    /**
     * 插入时候的插入点
     */
    public int insertAfterIndex = -1;
    /**
     * Wall-clock time, as yyyyMMddhhmmss text, at which the current action started; reset whenever
     * a new actionId begins, and parsed by toRelativeTimes and addBrushAction as the zero point
     * for stroke times.
     */
    public String recordStartTime;

    /**
     * Record of the open note; set by openNote or saveNoteLocally and required by saveNote, which
     * reads its title and creation time.
     */
    public NoteInfo noteInfo;

    /**
     * True after a successful startSync until stopSync; while false, addDrawAction queues actions
     * in pendingActions instead of sending them.
     */
    public boolean syncing = false;

    /**
     * Thumbnail entries written to the note by saveNote; the list is never emptied here, so once
     * it holds three entries later saves add no more.
     */
    public JSONArray imageObjects = new JSONArray();

    /**
     * Sequence number passed to each upload registered by uploadMediaAndRecord; post-incremented
     * per call, so the first upload gets 0 whatever its field.
     */
    public int audioSegmentCount = 0;

    /**
     * Recorder time at the end of each audio segment handed to onAudioRecorded, used to turn the
     * running total into a per-segment length.
     */
    public List<Long> audioSegmentTimes = new ArrayList<>();

    @Override
    public int getHandWritingColorIndex() {
        return handWritingColorIndex;
    }

    /**
     * Resumes the recorder for the current note. With hasAudioSegment true a new data unit is
     * begun: a fresh actionId, a zero timeOffset and a new recordStartTime, so later strokes are
     * timed from this moment and saved in a new unit; with false the recorder keeps its unit and
     * is pointed back at recordPath and recordName.
     */
    @Override
    public void continueRecording(boolean hasAudioSegment) {
        if (recorderBinder != null) {
            // Only these three states start recording; a recorder that is already running is left
            // as it is.
            if (recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_PAUSE
                    || recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_READY
                    || recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_PREPARE) {
                recorderBinder.getService().startRecording(noteId);
            }
            // Without a new segment the recorder is given the stored path and file name again.
            if (!hasAudioSegment) {
                recorderBinder.getService().updateRecordPath(recordPath, recordName);
            }
        }

        // Done even when recorderBinder is null, so the timeline is reset whether or not the
        // service is bound.
        if (hasAudioSegment) {
            currentActionId = UUID.randomUUID().toString().replaceAll("-","");
            timeOffset = 0L;
            recordStartTime = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        }
    }

    /**
     * STROKE_WIDTHS has five entries, so strokeWidthIndex must stay within 0 to 4; the setters
     * below store any value without checking.
     */
    @Override
    public int getStrokeWidth() {
        return STROKE_WIDTHS[strokeWidthIndex];
    }

    @Override
    public int getHandWritingWidthIndex() {
        return handWritingWidthIndex;
    }

    /**
     * -1 is the no-selection value used across the class, including by saveDrawAction.
     */
    @Override
    public boolean hasSelectedAction() {
        return selectedActionIndex != -1;
    }

    @Override
    public boolean isSyncing() {
        return syncing;
    }

    @Override
    public int getStrokeColorIndex() {
        return strokeColorIndex;
    }

    /**
     * Reduces the service status to two values: STATUS_PAUSE when paused and STATUS_START for
     * every other state, including ready and prepare. Requires a bound recorder, since
     * recorderBinder is read without a null check.
     */
    @Override
    public RecorderService.Status getRecorderStatus() {
        RecorderService.Status status = recorderBinder.getService().getStatus();
        if (status == RecorderService.Status.STATUS_PAUSE) {
            return RecorderService.Status.STATUS_PAUSE;
        }
        recorderBinder.getService().getStatus();
        return RecorderService.Status.STATUS_START;
    }

    /**
     * COLORS has six entries, so strokeColorIndex must be 0 to 5; each index matches the same slot
     * in CURVE_DRAWABLE_IDS.
     */
    @Override
    public int getStrokeColor() {
        return COLORS[strokeColorIndex];
    }

    @Override
    public void clearSelectedAction() {
        selectedActionIndex = -1;
    }

    /**
     * Asks the service to close the recording under currentActionId; without a bound recorder
     * nothing happens.
     */
    @Override
    public void endRecording(){
        if(recorderBinder != null){
            recorderBinder.getService().finishRecording(currentActionId);
        }
    }

    @Override
    public String getSyncKey() {
        return syncKey;
    }

    /**
     * Stops the server-side class only when sync is on and a key exists; syncKey and syncPrefix
     * are kept, so a later startSync resumes with the same key without a new request.
     */
    @Override
    public void stopSync(Context context) {
        if(syncing && !TextUtils.isEmpty(syncKey)){
            syncing = false;
            AudioUploadTask uploadTask = new AudioUploadTask(context);
            uploadTask.stopSyncClass(syncPrefix + "_" + syncKey);
        }
    }

    @Override
    public int getStrokeWidthIndex() {
        return strokeWidthIndex;
    }

    @Override
    public int getEraserSizeIndex() {
        return eraserSizeIndex;
    }

    @Override
    public File getPhotoFile() {
        return photoFile;
    }

    /**
     * Names the camera output by the current millisecond time in the external storage root;
     * onActivityResult reads this same file back for request code 1.
     */
    @Override
    public void createPhotoFile() {
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Shares the note as a web link with the app icon as a PNG thumbnail; only errors are handled,
     * while the start, result and cancel events do nothing.
     */
    @Override
    public void share(Activity activity, String title,String desc, SHARE_MEDIA type, String url, NoteCallback callback) {
        //分享网页链接
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        UMImage umImage = new UMImage(activity, R.drawable.ic_ysbj);
        umImage.compressFormat = Bitmap.CompressFormat.PNG;
        web.setThumb(umImage);  //缩略图
        web.setDescription(desc);//描述
        new ShareAction(activity).setPlatform(type).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable t) {
                // Errors whose text contains this code get a long toast and skip the callback; all
                // other errors go to the callback, if one was given.
                if (t.toString().contains("2008")) {
                    Toast.makeText(activity, activity.getString(R.string.play_share_failed_content), Toast.LENGTH_LONG).show();
                } else {
                    if (callback != null) callback.onError(activity.getString(R.string.play_share_failed));
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).share();
    }

    @Override
    public String getGeographyInfo() {
        return geographyInfo;
    }

    @Override
    public String getGpsLocation() {
        return gpsLocation;
    }

    /**
     * Sets field on the first unit whose actionId equals unionId and stops there; if no unit
     * matches, or the list is null or empty, nothing changes. Matching uses equals, so a null
     * unionId matches nothing.
     */
    private void putActionField(String unionId, String field, String value) {
        if(dataUnits != null){
            if(dataUnits.size() > 0){
                for(Map dataUnit : dataUnits){
                    //找到actionId对应的项
                    if(dataUnit != null && dataUnit.containsKey("actionId") && dataUnit.get("actionId").equals(unionId)){
                        dataUnit.put(field, value);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Opens an existing note and does nothing for an empty id. The recorder is bound without
     * starting, and content comes from the local cache file when one can be read, else from the
     * stored note JSON; the callback gets true on success, or "error" when no cache exists and the
     * note's status is neither 1 nor 2.
     */
    @Override
    public void openNote(Activity activity, String noteId, AudioUploader statusListener, NoteCallback<Boolean> callback) {
        if(TextUtils.isEmpty(noteId)){
            return;
        }
        this.noteId = noteId;
        AudioUploadTask uploadTask = new AudioUploadTask(activity);
        //获取笔记具体信息
        noteInfo = uploadTask.getNoteInfo(noteId);
        // An unknown id leaves noteInfo null, and then nothing is set up and no callback is made.
        if(noteInfo != null){
            this.statusListener = statusListener;
            //开启服务，获取最新录音的服务Binder，连接服务
            serviceConnection = new RecorderServiceConnection(false);
            Intent serviceIntent = new Intent(activity, RecorderService.class);
            // recorderType 1 is sent the same way by createNote.
            serviceIntent.putExtra("recorderType", 1);
            activity.startService(serviceIntent);
            activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

            startLocationUpdates(activity);

            //获取笔记
            if(loadActionsFromFile()){
                List<AudioTask> tasks = uploadTask.getAudioTasks(noteId);
                if(tasks != null && tasks.size() > 0){
                    for(int i = 0; i < tasks.size(); i++){
                        AudioTask task = tasks.get(i);
                        // Audio tasks with status 0 are restarted for encoding. The task at
                        // position i is paired with the unit at position i, so both lists must be
                        // in the same order; tasks past the end of dataUnits are skipped.
                        if(task.getStatu() == 0){
                            if(dataUnits != null && dataUnits.size() > i){
                                Map<String, Object> stringObjectMap = dataUnits.get(i);
                                String recordActionId = (String) stringObjectMap.get("actionId");
                                EncodeDrawNoteAudioService.start(activity, this.noteId, recordActionId);
                            }
                        }
                    }
                }

                if(callback != null) callback.onSuccess(true);
            }else{
                //获取笔记内容
                if(noteInfo.getStatu() == 2 || noteInfo.getStatu() == 1){
                    String noteContent = noteInfo.getContent();
                    if(!TextUtils.isEmpty(noteContent)){
                        JSONObject noteObj = JSON.parseObject(noteContent);
                        // Replaces dataUnits with plain maps parsed from the content's dataUnits
                        // array; an empty content string leaves the current list in place.
                        dataUnits = JSON.parseArray(noteObj.getJSONArray("dataUnits").toJSONString(), Map.class);
                    }
                    if(callback != null){
                        callback.onSuccess(true);
                    }
                }else if(callback != null){
                    callback.onError("error");
                }
            }
        }
    }

    /**
     * Removes every file of the note's audio tasks, both the encoded output and the raw PCM input,
     * then the task records. The cache file, and for notes created here (ids starting voice_) the
     * note record itself, are deleted only when removing the task records succeeds, so notes
     * opened from elsewhere keep their record.
     */
    private void deleteRecordingFiles(Activity activity){
        AudioUploadTask uploadTask = new AudioUploadTask(activity);
        List<AudioTask> tasks = uploadTask.getAudioTasks(noteId);
        if (tasks != null && tasks.size() > 0) {
            for (AudioTask task : tasks) {
                if (task != null) {
                    File outputFile = new File(task.getLocalFilePath());
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    File inputFile = new File(task.getLocalPcmFilePath());
                    if (inputFile.exists()) {
                        inputFile.delete();
                    }
                }
            }
        }

        // If removing the task records does not succeed, the cache file stays and the note can
        // still be reopened from it.
        if (uploadTask.deleteAudioTasks(noteId)) {
            String fileAudioUrl = DbManager.getCacheDir() + noteId + ".tmp";
            File file = new File(fileAudioUrl);
            if (file.exists()) {
                file.delete();
            }
            if (noteId != null && noteId.startsWith("voice_")) {
                uploadTask.deleteNote(noteId);
            }
        }
    }

    /**
     * Cancels the recording first, so the recorder is stopped before its files are deleted.
     */
    @Override
    public void discardNote(Activity activity) {
        if(recorderBinder != null){
            recorderBinder.getService().cancelRecording();
        }

        deleteRecordingFiles(activity);
    }

    /**
     * Only unbinds; the service was also started with startService, so it keeps running after
     * this.
     */
    @Override
    public void unbindRecorderService(Activity activity) {
        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
        }
    }
    /**
     * A paused recording is restarted through continueRecording(false) and then stopped. A
     * running one is stopped directly. Other states do nothing.
     */
    @Override
    public void stopRecordingOnExit(Activity activity) {
        if(recorderBinder != null){
            //录制的时候点击暂停后的结束录制
            if(recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_PAUSE){
                continueRecording(false);
                recorderBinder.getService().stopRecording();
            }else if(recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_START){
                recorderBinder.getService().stopRecording();
            }
        }
    }
    /**
     * The eraser shares the stroke width table, so eraserSizeIndex 2 gives 45.
     */
    @Override
    public int getEraserSize() {
        return STROKE_WIDTHS[eraserSizeIndex];
    }

    @Override
    public void setEraserSizeIndex(int postion) {
        eraserSizeIndex = postion;
    }

    @Override
    public void setStrokeColorIndex(int postion) {
        strokeColorIndex = postion;
    }

    @Override
    public void setHandWritingColorIndex(int postion) {
        handWritingColorIndex = postion;
    }

    @Override
    public void setHandWritingWidthIndex(int postion) {
        handWritingWidthIndex = postion;
    }

    @Override
    public void setStrokeWidthIndex(int postion) {
        strokeWidthIndex = postion;
    }


    /**
     * Links the bound RecorderService to this model: on connect it stores the binder, prepares the
     * service for noteId and aligns timeOffset and recordStartTime with it; on disconnect it
     * clears the binder, which the other methods check before use.
     */
    public class RecorderServiceConnection implements ServiceConnection {

        /**
         * Whether connecting also starts recording; the no-argument constructor keeps this true.
         */
        public boolean startOnConnect = true;
        public RecorderServiceConnection(boolean startOnConnect){
            this.startOnConnect = startOnConnect;
        }

        public RecorderServiceConnection() {
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recorderBinder = (RecorderService.RecorderBinder) service;
            recorderBinder.getService().setRecorderListener(statusListener);
            // statusListener must already be set, as createNote and openNote do before binding, so
            // the service reports to it from the first event.
            recorderBinder.getService().prepare(noteId, null, null, 0L, false);
            if(startOnConnect){
                recorderBinder.getService().startRecording(noteId);
            }
            // Takes the service's current recording time as offset, so stroke times continue from
            // audio recorded before this connection rather than from zero.
            timeOffset = recorderBinder.getService().getRecordTime();
            recordStartTime = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
            // recordPath and recordName stay null here unless setRecordPath ran earlier;
            // setRecordPath forwards later values itself.
            recorderBinder.getService().updateRecordPath(recordPath, recordName);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recorderBinder = null;
        }
    }

    /**
     * Starts a new note: a voice_ plus UUID id with dashes stripped, a recorder that starts on
     * connect, a location lookup, and an empty note record saved right away so the id exists in
     * storage before any stroke.
     */
    @Override
    public void createNote(Activity activity, final AudioUploader statusListener) {
        //生成id
        noteId = "voice_" + UUID.randomUUID().toString().replaceAll("-","");
        this.statusListener = statusListener;
        // Default constructor: startOnConnect is true, so recording begins as soon as the service
        // binds.
        serviceConnection = new RecorderServiceConnection();

        //开启服务，获取最新录音的服务Binder，连接服务
        Intent serviceIntent = new Intent(activity, RecorderService.class);
        serviceIntent.putExtra("recorderType", 1);

        activity.startService(serviceIntent);
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        startLocationUpdates(activity);
        saveNoteLocally(activity);
    }

    /**
     * Runs on its own thread because the geocoder lookup in resolveGeography blocks. The network
     * provider is preferred over GPS; when neither is enabled the location fields stay unset. Only
     * the last known fix is read; no updates are requested.
     */
    private void startLocationUpdates(final Activity activity){
        new Thread(new Runnable() {
            @Override
            public void run() {
                locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locationManager.getProviders(true);
                // getProviders(true) lists only enabled providers.
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    locationProvider = LocationManager.GPS_PROVIDER;
                } else {
                    return;
                }
                requestLastLocation(activity);
            }
        }).start();
    }

    /**
     * Saves the first record of a new note with status 1, type 7 and content holding the title and
     * current dataUnits. The location thread starts just before, so gpsLocation and geographyInfo
     * may not be filled in yet; saveNote writes them again later.
     */
    private void saveNoteLocally(Activity activity){
        AudioUploadTask uploadTask = new AudioUploadTask(activity);
        SharedPreferences pre = activity.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);

        // Default title: the localized draw-note label, an underscore, and month-day hour:minute.
        String noteTitle = activity.getResources().getString(R.string.sync_draw_note) + "_" + new SimpleDateFormat("MM-dd HH:mm").format(new Date());
        noteInfo = new NoteInfo();
        noteInfo.setNoteId(noteId);
        String abstractText = "";
        noteInfo.setAbstractText(abstractText);
        noteInfo.setTitle(noteTitle);
        noteInfo.setNoteType("7");
        JSONObject noteContentJson = new JSONObject();
        noteContentJson.put("title", noteTitle);
        noteContentJson.put("dataUnits", JSON.toJSON(dataUnits));
        noteInfo.setContent(noteContentJson.toJSONString());
        noteInfo.setGps(gpsLocation);
        noteInfo.setGeographyid(geographyInfo);
        String userId = pre.getString("login_user_id", "");
        String name = pre.getString("login_user_personal_name", "");
        noteInfo.setUserId(userId);
        noteInfo.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        noteInfo.setUsername(name);
        noteInfo.setStatu(1);
        uploadTask.saveNote(noteInfo);//插入笔记
    }

    /**
     * getLastKnownLocation can return null, for example with no earlier fix, and then no address
     * is resolved.
     */
    private void requestLastLocation(Context context){
        Location location = null;
        if (locationManager != null) {
            location = locationManager.getLastKnownLocation(locationProvider);
            if(location != null){
                resolveGeography(context, location);
            }
        }
    }

    /**
     * Stores "longitude,latitude" and the first geocoder match as p:admin
     * area|c:locality|a:sub-locality, with empty text for any missing part, for example p:X|c:Y|a:
     * with no sub-locality. An IO failure leaves geographyInfo unchanged but keeps gpsLocation.
     */
    private void resolveGeography(Context context, Location location){
        //获取当前位置对应的地址信息
        if (location != null) {
            //经度
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            gpsLocation = longitude + "," + latitude;

            Geocoder gc = new Geocoder(context, Locale.getDefault());
            List<Address> address = null;
            try {
                // Geocoder takes latitude first, the reverse of the order stored in gpsLocation,
                // and at most one result is requested.
                address = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (address != null && !address.isEmpty()) {
                    geographyInfo = new StringBuffer().append("p:")
                            .append(TextUtils.isEmpty(address.get(0).getAdminArea()) ? "" : address.get(0).getAdminArea()).
                                    append("|c:")
                            .append(TextUtils.isEmpty(address.get(0).getLocality()) ? "" : address.get(0).getLocality())
                            .append("|a:")
                            .append(TextUtils.isEmpty(address.get(0).getSubLocality()) ? "" : address.get(0).getSubLocality())
                            .toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges the pending strokes into one data unit and saves the list to the cache. If a unit is
     * selected, the strokes are appended to it and deduplicated, and it takes over that unit's
     * actionId; otherwise a new unit is built with currentActionId. The unit is then placed by
     * actionId, so repeated saves of one action update it rather than duplicate it.
     */
    private void saveDrawAction(int height, int width, String path, boolean clearUnsaved) {
        // The first save after a reset gets a fresh dashless UUID as its action id.
        if (TextUtils.isEmpty(currentActionId)) {
            currentActionId = UUID.randomUUID().toString().replaceAll("-","");
        }
        Map<String,Object> map;
        // A selection index past the end of the list is treated as no selection.
        if (selectedActionIndex!= -1 && selectedActionIndex < dataUnits.size()) {
            //更新选中的数据单元
            map = dataUnits.get(selectedActionIndex);
            List dataActionList = (List) map.get("drawActions");
            if(dataActionList == null){
                dataActionList = new ArrayList<>();
            }
            // unsavedDrawActions is not cleared when clearUnsaved is false, so the same strokes
            // are added again on each save; removeDuplicatedUnits drops those repeats by map
            // equality and sorts by start time.
            dataActionList.addAll(unsavedDrawActions);
            map.put("drawActions", removeDuplicatedUnits(dataActionList));
            // The selected unit's id becomes current, so uploads and recorder calls that follow
            // use it.
            currentActionId = (String) map.get("actionId");
        }else {
            map = new HashMap<String, Object>();
            // A copy, so clearing unsavedDrawActions later does not empty the stored unit; until
            // it is cleared, each save rebuilds this list from all pending strokes.
            map.put("drawActions", new ArrayList<>(unsavedDrawActions));
            map.put("actionId",currentActionId);
        }
        map.put("height", height);
        map.put("width", width);
        map.put("backgroundImg", backgroundImagePath);
        map.put("imagePath",path);
        // Record time comes from the live service when bound, else 0.
        if (recorderBinder != null) {
            map.put("recordTime",recorderBinder.getService().getRecordTime());
        } else {
            map.put("recordTime",0);
        }
        map.put("noteId",noteId);

        // Placement, traced with three units and no selection: insertAfterIndex 0 looks at unit 1
        // and replaces it if its actionId is currentActionId, else inserts at index 1;
        // insertAfterIndex -1 does the same test against the last unit, replacing it or appending.
        if (selectedActionIndex != -1 && selectedActionIndex < dataUnits.size()) {
            dataUnits.set(selectedActionIndex,map);
        }else if (dataUnits.size() > 0 ) {
            if (insertAfterIndex!= -1 && insertAfterIndex + 1 < dataUnits.size()) {
                String insertActionId = (String) dataUnits.get(insertAfterIndex + 1).get("actionId");
                if(!TextUtils.isEmpty(insertActionId) && insertActionId.equals(currentActionId)){
                    dataUnits.set(insertAfterIndex + 1,map);
                }else{
                    dataUnits.add(insertAfterIndex + 1,map);
                }
            }else {
                // With no insertion point the new unit is compared with the last unit only.
                String actionId = (String) dataUnits.get(dataUnits.size() - 1).get("actionId");
                if(!TextUtils.isEmpty(actionId) && actionId.equals(currentActionId)){
                    dataUnits.set(dataUnits.size() - 1, map);
                }else{
                    dataUnits.add(map);
                }
            }
        }else {
            dataUnits.add(map);
        }
        // addDrawAction passes false so later strokes of the same action accumulate; image saves
        // pass true once the picture is stored.
        if (clearUnsaved) {
            unsavedDrawActions.clear();
        }

        //保存在本地
        saveActionsToFile();
    }

    /**
     * Takes one stroke map from the view. Type 3 clears the background and is neither kept as a
     * stroke nor saved into a unit; every other type is stored with relative times and saved at
     * once. All types, 3 included, go to the sync server, or to pendingActions while sync is off.
     */
    @Override
    public void addDrawAction(Context context, Map map) {
        if (map != null) {
            // The type entry must be present as an Integer.
            int type = (int) map.get("type");
            if (type == 3) {
                backgroundImagePath = null;
            }

            if(type != 3){
                unsavedDrawActions.add(toRelativeTimes(map));
            }

            // Queued actions are sent before the current map, and the queue is emptied once they
            // are handed off.
            if(syncing){
                if(pendingActions != null && pendingActions.size() > 0){
                    for (Map map1 : pendingActions) {
                        saveActionToServer(context,map1);
                    }
                    pendingActions.clear();
                }

                // The map sent is the caller's own; toRelativeTimes shares its inner data map, so
                // for types other than 3 the times already read as seconds from the recording
                // start.
                saveActionToServer(context,map);
            }else{
                if(!syncing){
                    pendingActions.add(map);
                }
            }

            // Type 3 does not trigger a save, so the cleared background reaches units only on the
            // next save.
            if(type != 3){
                saveDrawAction(0,0,null,false);
            }
        }

    }



    /**
     * Copies the action map shallowly and rewrites its data entry: start and end time become
     * seconds since recordStartTime plus timeOffset, and the current background is recorded. For
     * example, a stroke starting 3500 ms after recordStartTime with a timeOffset of 2000 ms gets
     * startTime (3500 + 2000) / 1000 = 5.5. The copy shares the data map with the original, so
     * both see the change; an unparsable time leaves the data as it was.
     */
    private Map toRelativeTimes(Map map) {
        Map map1 = new HashMap(map);
        try {
            Map map2 = (Map) map1.get("data");
            Date startTime = new SimpleDateFormat("yyyyMMddhhmmss").parse((String) map2.get("startTime"));
            Date endTime = new SimpleDateFormat("yyyyMMddhhmmss").parse((String) map2.get("endTime"));
            Date recordStart = new SimpleDateFormat("yyyyMMddhhmmss").parse(recordStartTime);
            map2.put("backgroundImg",backgroundImagePath);
            // The cast applies to the millisecond difference only; dividing by 1000.0 makes the
            // stored value a Double.
            map2.put("startTime", (float) (startTime.getTime() - recordStart.getTime() + timeOffset) / 1000.0);
            map2.put("endTime", (float) (endTime.getTime() - recordStart.getTime() + timeOffset) / 1000.0);
            map1.put("data",map2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return map1;
    }

    /**
     * Starts collaborative sync. Without a key it asks the server for a sync code and splits it at
     * underscores: a code "ab_cd" gives prefix "ab" and key "cd", which the callback receives; an
     * empty code reports the class-creation failure text. With a key already known it only turns
     * syncing back on.
     */
    @Override
    public void startSync(final Context context, final NoteCallback<String> callback) {
        if(TextUtils.isEmpty(syncKey)){
            AudioUploadTask uploadTask = new AudioUploadTask(context);
            uploadTask.createSyncClass(new HttpCallback<JSONObject>() {//获取synccode

                @Override
                public void onSuccess(JSONObject result) {
                    // A null result ends without calling either callback branch.
                    if (result != null) {
                        JSONObject dataObj = result.getJSONObject("data");
                        String syncCode = dataObj.getString("synccode");
                        if(!TextUtils.isEmpty(syncCode)){
                            syncing = true;
                            // The code must contain an underscore; only the first two parts are
                            // kept.
                            syncPrefix = syncCode.split("_")[0];
                            syncKey = syncCode.split("_")[1];
                            if(callback != null) callback.onSuccess(syncKey);
                        }else{
                            if(callback != null) callback.onError(context.getResources().getString(R.string.new_class_failure));
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    if(callback != null) callback.onError(error);
                }
            });
        }else{
            // Reuses the key kept after stopSync; no server request is made.
            syncing = true;
            if(callback != null) callback.onSuccess(syncKey);
        }
    }

    /**
     * Replaces the list outright; saveDrawAction and saveNote then work on the caller's list.
     */
    @Override
    public void setDataUnits(List<Map> dataUnits) {
        this.dataUnits = dataUnits;
    }

    /**
     * Reads the picked background path from the Image_Bg extra, loads it off the main thread with
     * Glide, starts its upload as the backgroundImg of currentActionId and posts the bitmap to the
     * main thread. An empty path or a failed load calls back nothing.
     */
    @Override
    public void loadBackgroundImage(final Context context, final Intent intent, final NoteCallback<Bitmap> callback) {
        if (intent == null) {
            return;
        }
        final String path = intent.getStringExtra("Image_Bg");

        if (!TextUtils.isEmpty(path)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    //异步加载图片
                    Future future = Glide.with(context).asBitmap().load(path).submit();
                    try {
                        final Bitmap bitmap = (Bitmap) future.get();
                        // Upload without a callback, so saveNote is not run; success later
                        // replaces backgroundImagePath with the download URL.
                        uploadMediaAndRecord(context, noteId, currentActionId, path, "backgroundImg", "", null);
                        //切换到主线程
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(bitmap);
                            }
                        });

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Handles only URLs containing &: the part before the first & is downloaded into the public
     * Pictures folder under a millisecond name, compressed by Luban into the image cache with GIFs
     * left uncompressed, decoded with Glide and posted to the main thread. For example a/b?x=1&y=2
     * downloads a/b?x=1. Download and compression errors are ignored and the callback is not
     * called.
     */
    @Override
    public void downloadImage(final Context context, String url, final NoteCallback<Bitmap> callback) {
        if (url.contains("&")) {
            String downloadUrl = url.substring(0, url.indexOf("&"));
            String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/"
                    + System.currentTimeMillis() + ".png";
            new AudioUploadTask(context).download(downloadUrl, savePath, new HttpCallback<File>() {
                @Override
                public void onSuccess(final File file) {
                    if (file.exists() && file.isFile()) {
                        //压缩下载的图片，gif不压缩
                        Luban.with(context).load(file.getAbsolutePath()).setTargetDir(DbManager.getImageCacheDir()).filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                // Returning false for GIFs and empty paths tells Luban to skip
                                // compressing them.
                                return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                            }
                        }).setCompressListener(new OnCompressListener() {
                            @Override
                            public void onSuccess(final File compressed) {
                                if (compressed.isFile() && compressed.exists()) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            Future future = Glide.with(context).asBitmap().load(compressed).submit();
                                            try {
                                                final Bitmap bitmap = (Bitmap) future.get();
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onSuccess(bitmap);
                                                    }
                                                });
                                            } catch (InterruptedException e1) {
                                                e1.printStackTrace();
                                            } catch (ExecutionException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }).start();
                                    // The downloaded original is removed only when compression
                                    // produced a different file, so a file passed through at the
                                    // same path is kept.
                                    if (!file.getAbsolutePath().equalsIgnoreCase(compressed.getAbsolutePath())) {
                                        file.delete();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e1) {

                            }

                            @Override
                            public void onStart() {

                            }
                        }).launch();
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * Registers an upload task for path under unionId_field, then posts the file as multipart. On
     * a success or exist status the download URL built from the returned objectid goes into field
     * of the unit whose actionId is unionId, and the task is removed; on any other result or error
     * the local path is written instead and the task stays registered. With a callback, saveNote
     * runs after either outcome, which requires context to be an Activity.
     */
    private void uploadMediaAndRecord(Context context, String noteId, String unionId,String path, final String field, final String singleAudioTime, NoteCallback<String> callback){
        if(TextUtils.isEmpty(path)) return;
        final AudioUploadTask uploadTask = new AudioUploadTask(context);
        final String filePath = path;
        // The flag marks audio uploads by field name; audioSegmentCount++ passes the current count
        // and then raises it.
        uploadTask.upload(noteId, unionId + "_" + field, path, "audioUrl".equals(field), false, audioSegmentCount++);

        UploadRequest params = new UploadRequest("http://203.0.113.10/file-apis/upload");
        params.addBodyParameter("file",new File(path));
        ((RequestParams) params).setMultipart(true);

        HttpClientHelper.getInstance().post(params, new Callback.ProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    String status = jsonObject.getString("status");
                    // exist is handled like success, both carrying an objectid.
                    if ("success".equals(status) || "exist".equals(status)) {
                        String objectid = jsonObject.getString("objectid");
                        String fileUrl = "http://download.example/download/" + objectid;
                        // Only backgroundImg also updates the model field, so later units and
                        // strokes carry the remote URL.
                        switch (field){
                            case "backgroundImg":
                                backgroundImagePath = fileUrl;
                                break;
                            default:
                                break;
                        }
                        putActionField(unionId, field, fileUrl);
                        if(field.equalsIgnoreCase("image")){
                            putActionField(unionId, "image", fileUrl);
                        }
                        // Audio units also keep the local file and the segment length computed by
                        // onAudioRecorded.
                        if(field.equalsIgnoreCase("audioUrl")){
                            putActionField(unionId, "audioLocalPath", filePath);
                            putActionField(unionId, "audioTime", singleAudioTime);
                        }

                        if(callback != null) {
                            Activity activity = (Activity) context;
                            saveNote(activity, callback);
                        }
                        // Removed only after a confirmed upload; failed uploads keep their task
                        // record.
                        uploadTask.removeUploadTask(noteId, unionId + "_" + field);
                    }else{
                        // The local path keeps the unit pointing at the file until an upload
                        // succeeds.
                        putActionField(unionId, field, path);
                        if(callback != null) {
                            Activity activity = (Activity) context;
                            saveNote(activity, callback);
                        }
                    }

                }else{
                    putActionField(unionId, field, path);
                    if(callback != null) {
                        Activity activity = (Activity) context;
                        saveNote(activity, callback);
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors fall back to the local path just like a failed status.
                putActionField(unionId, field, path);
                if(callback != null) {
                    Activity activity = (Activity) context;
                    saveNote(activity, callback);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
        });


    }


    /**
     * Records a finished audio segment in its unit: the local path first, then an upload with its
     * length. The length is the recorder time minus the previous mark, so marks [30000] and a
     * current time of 45000 give 15000 ms; the first segment uses the whole current time. Requires
     * a bound recorder.
     */
    @Override
    public void onAudioRecorded(Context context, String audioPath, String unionId) {
        long current = recorderBinder.getService().getRecordTime();
        putActionField(unionId, "audioUrl", audioPath);
        if(!audioSegmentTimes.isEmpty()){
            long singleAudioTime = current - audioSegmentTimes.get(audioSegmentTimes.size() - 1);
            uploadMediaAndRecord(context,noteId, unionId, audioPath, "audioUrl", TimeUtils.formatDuration(singleAudioTime), null);
        }else{
            uploadMediaAndRecord(context,noteId, unionId, audioPath, "audioUrl", TimeUtils.formatDuration(current), null);
        }

        // The mark is added after the upload starts, so the next segment is measured from this
        // one's end.
        audioSegmentTimes.add(current);
    }

    @Override
    public void setSelectedActionIndex(int index) {
        selectedActionIndex = index;
    }

    /**
     * The offset is stored even without a bound service; onServiceConnected later overwrites it
     * with the service's own record time.
     */
    @Override
    public void setTimeOffset(long offset) {
        if (recorderBinder != null) {
            recorderBinder.getService().applyTimeOffset(offset);
        }
        timeOffset = offset;
    }

    /**
     * Reads the serialized unit list from the note's cache file; a missing file or read error
     * returns false.
     */
    private boolean loadActionsFromFile(){
        String fileAudioUrl = DbManager.getCacheDir() + noteId + ".tmp";
        try {
            FileInputStream inputStream = new FileInputStream(fileAudioUrl);
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            Object actionsArray = objectInputStream.readObject();
            // A non-null object of another type is ignored but still counts as loaded, so the
            // method returns true with dataUnits unchanged.
            if (actionsArray != null && actionsArray instanceof ArrayList) {
                dataUnits = (ArrayList) actionsArray;
            }
            objectInputStream.close();
            return true;
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes dataUnits to the cache file on a new thread each call. The list is serialized before
     * the thread starts, so later changes do not affect the write, and writes do not overlap.
     */
    private void saveActionsToFile(){
        final byte[] bytes;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream byteObjectStream = new ObjectOutputStream(byteStream);
            byteObjectStream.writeObject(dataUnits);
            byteObjectStream.close();
            bytes = byteStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (DrawNoteModelImpl.this) {
                    // The path is built inside the thread from the current noteId, the same path
                    // openNote reads and saveNote deletes.
                    String fileAudioUrl = DbManager.getCacheDir() + noteId + ".tmp";
                    File file = new File(fileAudioUrl);
                    // The old file is deleted before writing, so a failed write leaves no cache
                    // file and openNote then falls back to the stored JSON.
                    if(file.exists()){
                        file.delete();
                    }
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(file);
                        fileOutputStream.write(bytes);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    /**
     * Sends one action as JSON to the class named syncPrefix_syncKey and does nothing without both
     * parts. A failed send puts the action back in pendingActions, and addDrawAction sends it
     * again on the next stroke while syncing.
     */
    private void saveActionToServer(Context context, final Map actionMap){
        AudioUploadTask uploadTask = new AudioUploadTask(context);
        if(!TextUtils.isEmpty(syncKey) && !TextUtils.isEmpty(syncPrefix) && actionMap != null){
            uploadTask.upload(syncPrefix + "_" + syncKey, JSON.toJSONString(actionMap), new HttpCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {

                }

                @Override
                public void onError(String msg) {
                    pendingActions.add(actionMap);
                }
            });
        }
    }

    /**
     * The stored values are reused by onServiceConnected and continueRecording(false); a bound
     * service is updated at once.
     */
    @Override
    public void setRecordPath(String path, String filename) {
        recordPath = path;
        recordName = filename;
        if (recorderBinder != null) {
            recorderBinder.getService().updateRecordPath(path, filename);
        }
    }

    @Override
    public String getNoteId() {
        return noteId;
    }

    /**
     * Saves the bitmap on a worker thread; the follow-up that changes dataUnits runs on the main
     * thread through PostSaveRunnable.
     */
    @Override
    public void saveAndUploadImage(final Activity activity, final Bitmap bitmap, final NoteCallback<String> callback) {
        new Thread(new SaveBitmapToAlbumTask(this, bitmap, activity, callback)).start();
    }

    /**
     * Static task holding its model explicitly: writes the bitmap at quality 100, copies it to the
     * system album when the album_setting preference is on (default true), and posts success or
     * failure to the main thread.
     */
    private static final class SaveBitmapToAlbumTask implements Runnable {
        private final DrawNoteModelImpl model;
        private final Bitmap bitmap;
        private final Activity activity;
        private final NoteCallback<String> callback;

        public SaveBitmapToAlbumTask(DrawNoteModelImpl model, Bitmap bitmap, Activity activity, NoteCallback<String> callback){
            this.model = model;
            this.bitmap = bitmap;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A null path is treated as a failed write and reported through
            // PostSaveFailedRunnable.
            String path = ImageUtils.saveBitmap(bitmap, 100);
            final int height = bitmap.getHeight();
            final int width = bitmap.getWidth();
            if(path == null){
                new Handler(Looper.getMainLooper()).post(new PostSaveFailedRunnable(this));
                return;
            }

            SharedPreferences share = activity.getSharedPreferences("elnoren_setting_prefrence", Context.MODE_PRIVATE);
            //系统相册保存
            boolean saveAsCamera = share.getBoolean("album_setting", true);
            if (saveAsCamera) {
                ImageUtils.insertToAlbum(activity, path);
            }
            new Handler(Looper.getMainLooper()).post(new PostSaveRunnable(this, height, width, path));
        }
    }

    /**
     * Finishes a saved picture on the main thread: the pending strokes and the picture go into one
     * unit, then two upload records are made for the same file, one under _imagePath and one,
     * through uploadMediaAndRecord, under _image, whose callback ends in saveNote. With no noteId
     * nothing happens and the callback is never called.
     */
    private static final class PostSaveRunnable implements Runnable {

        private final int height;
        private final int width;
        private final String path;
        private final SaveBitmapToAlbumTask task;


        public PostSaveRunnable(SaveBitmapToAlbumTask task, int height, int width, String path) {
            this.task = task;
            this.height = height;
            this.width = width;
            this.path = path;
        }

        @Override
        public void run() {
            // noteId is read on the main thread, where the unit list is also changed.
            if (task.model.noteId != null) {
                task.model.saveDrawAction(height, width, path, true);
                AudioUploadTask uploadTask = new AudioUploadTask(task.activity);
                uploadTask.upload(task.model.noteId, task.model.currentActionId + "_imagePath", path, false, false, 0);
                // currentActionId here is the one saveDrawAction just used, which is the selected
                // unit's id when a unit was selected.
                task.model.uploadMediaAndRecord(task.activity, task.model.noteId, task.model.currentActionId, path, "image", "", task.callback);
            }
        }
    }

    /**
     * Reports a failed save to the caller on the main thread.
     */
    private static final class PostSaveFailedRunnable implements Runnable {

        private final SaveBitmapToAlbumTask task;

        public PostSaveFailedRunnable(SaveBitmapToAlbumTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.callback.onError("failed");
        }
    }

    @Override
    public List<Map> getDataUnits() {
        return dataUnits;
    }

    /**
     * Writes the whole note into the note store and ends the editing session: the title is kept if
     * already set, the content JSON holds title and dataUnits, and up to three thumbnails come
     * from units with an image. It then deletes the cache file, finishes the recording under
     * currentActionId and reports success. Requires noteInfo from createNote or openNote.
     */
    @Override
    public void saveNote(Activity activity, NoteCallback<String> callback) {
        AudioUploadTask uploadTask = new AudioUploadTask(activity);
        SharedPreferences pre = activity.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);

        String noteTitle = activity.getResources().getString(R.string.sync_draw_note) + "_" + new SimpleDateFormat("MM-dd HH:mm").format(new Date());
        // A title stored by an earlier save or loaded by openNote takes priority over the
        // generated one.
        if (noteInfo.getTitle() != null) {
            noteTitle = noteInfo.getTitle();
        }
        noteInfo.setNoteId(noteId);
        String abstractText = "";
        noteInfo.setAbstractText(abstractText);
        noteInfo.setTitle(noteTitle);
        noteInfo.setNoteType("7");
        JSONObject noteContentJson = new JSONObject();
        noteContentJson.put("title", noteTitle);
        noteContentJson.put("dataUnits", JSON.toJSON(dataUnits));
        // 取前三个数据单元的图片
        if(!dataUnits.isEmpty() && dataUnits.size() >= 3) {
            // With three or more units only the first three are scanned; for example images in
            // units 0, 2 and 3 give two thumbnails. With fewer units all are scanned.
            for (int index = 0; index < 3; index++) {
                if (dataUnits.get(index).containsKey("image")) {
                    String imgUrl = (String) dataUnits.get(index).get("image");
                    // The size check counts entries from earlier saves too.
                    if (imageObjects.size() < 3) {
                        JSONObject imgUrlObj = new JSONObject();
                        imgUrlObj.put("fileType",1);
                        imgUrlObj.put("suffix",".png");
                        imgUrlObj.put("url",imgUrl);
                        imageObjects.add(imgUrlObj);
                    }
                }
            }
        }else {
            for(int index = 0; index < dataUnits.size(); index++){
                if (dataUnits.get(index).containsKey("image")) {
                    String imgUrl = (String) dataUnits.get(index).get("image");
                    if (imageObjects.size() < 3) {
                        JSONObject imgUrlObj = new JSONObject();
                        imgUrlObj.put("fileType",1);
                        imgUrlObj.put("suffix",".png");
                        imgUrlObj.put("url",imgUrl);
                        imageObjects.add(imgUrlObj);
                    }
                }
            }
        }

        noteInfo.setContent(noteContentJson.toJSONString());
        noteInfo.setGps(gpsLocation);
        noteInfo.setGeographyid(geographyInfo);
        String userId = pre.getString("login_user_id", "");
        String name = pre.getString("login_user_personal_name", "");
        noteInfo.setUserId(userId);
        // Notes created here (voice_ ids) get the current time on every save; other notes keep
        // their creation time and only get one if it is missing.
        if (noteId.startsWith("voice_")) {
            noteInfo.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        } else if (noteInfo.getCreateTime() == null){
            noteInfo.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }

        // The thumbnails are stored as JSON text in the note's objectvalue.
        noteInfo.setObjectvalue(imageObjects.toJSONString());
        noteInfo.setUsername(name);
        noteInfo.setStatu(1);
        uploadTask.saveNote(noteInfo);

        // The stored content now holds everything the cache file did, so the cache is removed.
        String fileAudioUrl = DbManager.getCacheDir() + noteId + ".tmp";
        File file = new File(fileAudioUrl);
        if(file.exists()){
            file.delete();
        }

        // The same call endRecording makes; here it runs on every save.
        if(recorderBinder != null){
            recorderBinder.getService().finishRecording(currentActionId);
        }

        if(callback != null) callback.onSuccess("success");
    }

    //上传图片并发送到课堂
    @Override
    public void sendImageToClass(final Context context, Bitmap bitmap, final String uid, final NoteCallback<String> callback) {
        // Saves the bitmap off the main thread, then on the main thread announces it to the media
        // scanner, shows a toast and uploads it; on upload success the download URL is sent to uid
        // as a class sync message. The callback gets success only when the reply's statu is true,
        // an error from the message call, or "failed" for an unsaved image; upload errors do not
        // call it.
        new Thread(() -> {
                final String imagePath = ImageUtils.saveBitmap(bitmap, 100);
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    if (imagePath == null) {
                        callback.onError("failed");
                        return;
                    }
                    // The scan broadcast lets the gallery list the saved file.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(imagePath)));
                    context.sendBroadcast(intent);
                    Toast.makeText(context, context.getString(R.string.draw_note_save), Toast.LENGTH_LONG).show();

                    String prefix = "http://203.0.113.10/file-apis/upload";
                    UploadRequest params = new UploadRequest(prefix);
                    params.addBodyParameter("file",new File(imagePath));
                    ((RequestParams) params).setMultipart(true);

                    HttpClientHelper.getInstance().post(params, new Callback.ProgressCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObject = JSON.parseObject(result);
                                String status = jsonObject.getString("status");
                                if ("success".equals(status) || "exist".equals(status)) {
                                    String objectid = jsonObject.getString("objectid");
                                    String fileUrl = "http://download.example/download/" + objectid;
                                    AudioUploadTask uploadTask = new AudioUploadTask(context);
                                    uploadTask.sendSyncMessage("SyncClassMessage", uid, fileUrl, new HttpCallback<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            if (!TextUtils.isEmpty(result)) {
                                                JSONObject jsonObject = JSON.parseObject(result);
                                                // Only a true statu calls onSuccess; false calls
                                                // nothing.
                                                boolean status = jsonObject.getBoolean("statu");
                                                if (status) {
                                                    callback.onSuccess("success");
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(String error) {
                                            callback.onError(error);
                                        }
                                    });

                                }

                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onWaiting() {

                        }

                        @Override
                        public void onStarted() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isDownloading) {
                        }
                    });

                });
        }).start();


    }

    /**
     * Handles the camera (request 1) and album (request 2) results, where -1 is
     * Activity.RESULT_OK. A picture starts a new unit with it as background, restarts recording
     * and the timeline, and loads the bitmap for the callback. Any other result resumes: after
     * 1500 ms a recorder that is not recording starts a new unit and recording, otherwise the
     * callback runs at once; request 101 with result 102 returns without calling back.
     */
    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data, NoteCallback<Bitmap> callback) {
        String path = null;
        //相机返回
        if (requestCode == 1 && resultCode == -1) {
            // From API 24 the File's own path is used; older versions take the encoded path of its
            // file URI, so characters such as spaces stay percent-encoded.
            if (Build.VERSION.SDK_INT >= 24) {
                path = String.valueOf(getPhotoFile());
            } else {
                path = Uri.fromFile(getPhotoFile()).getEncodedPath();
            }
            //相册返回
        } else if (requestCode == 2 && resultCode == -1) {
            // data must be non-null for an album result.
            path = ImageUtils.getPathFromUri(context,data.getData());
        }
        // Request codes other than 1 and 2, and cancelled pickers, take the resume path below.
        if (!TextUtils.isEmpty(path) && (requestCode == 1 || requestCode == 2)) {
            if (!TextUtils.isEmpty(noteId)) {
                // Only done for a note with an id; without one the bitmap is still loaded and
                // returned.
                currentActionId = UUID.randomUUID().toString().replaceAll("-","");
                if (path != null && !TextUtils.isEmpty(path)) {
                    backgroundImagePath = path;
                    // The local path is used until the upload returns a URL.
                    uploadMediaAndRecord(context, noteId, currentActionId, path, "backgroundImg", "", null);
                }
                // Recording restarts for the new unit even if it was paused.
                if (recorderBinder != null) {
                    recorderBinder.getService().startRecording(noteId);
                }
                recordStartTime = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
            }
            if (path != null && !TextUtils.isEmpty(path)) {
                final String imagePath = path;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        //异步从本地加载
                        Future future = Glide.with(context).asBitmap().load(imagePath).submit();
                        try {
                            final Bitmap bitmap = (Bitmap) future.get();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(bitmap);
                                }
                            });

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        } else {
            // This pair returns without any callback or recording change.
            if (requestCode == 101 && resultCode == 102) {
                return;
            }
            // A null binder skips the delay and calls back at once.
            if (recorderBinder != null && recorderBinder.getService().getStatus() != RecorderService.Status.STATUS_START) {
                //延迟后开始新的操作项并继续录音
                Handler handler = new Handler();
                // new Handler() binds to the calling thread's Looper, so this must be called on a
                // Looper thread such as the main thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentActionId = UUID.randomUUID().toString().replaceAll("-","");
                        recorderBinder.getService().startRecording(noteId);
                        recordStartTime = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
                        callback.onSuccess(null);
                    }
                }, 1500);
            } else {
                callback.onSuccess(null);
            }
        }

    }


    /**
     * Like saveAndUploadImage, but also marks an image action in the recorder, uploads without a
     * callback so saveNote is not run, and sets the insertion point for the next unit.
     */
    @Override
    public void saveDrawImage(final Context context, final Bitmap bitmap, final int size, final NoteCallback<String> callback) {
        new Thread(new SaveBitmapScaledTask(this, bitmap, context, size, callback)).start();
    }

    /**
     * Writes the bitmap, copies it to the album if album_setting allows (default true), and posts
     * PostScaledSaveRunnable or the failure runnable to the main thread.
     */
    private static final class SaveBitmapScaledTask implements Runnable {
        private final DrawNoteModelImpl model;
        private final Bitmap bitmap;
        private final Context context;
        private final int size;
        private final NoteCallback<String> callback;

        public SaveBitmapScaledTask(DrawNoteModelImpl model, Bitmap bitmap, Context context, int size, NoteCallback<String> callback) {
            this.model = model;
            this.bitmap = bitmap;
            this.context = context;
            this.size = size;
            this.callback = callback;
        }

        @Override
        public void run() {
            String path = ImageUtils.saveBitmap(bitmap, 100);
            final int height = bitmap.getHeight();
            final int width = bitmap.getWidth();
            if (path != null) {
                SharedPreferences share = context.getSharedPreferences("elnoren_setting_prefrence", Context.MODE_PRIVATE);
                boolean saveAsCamera = share.getBoolean("album_setting", true);
                if (saveAsCamera) {
                    ImageUtils.insertToAlbum(context, path);
                }
                new Handler(Looper.getMainLooper()).post(new PostScaledSaveRunnable(this, height, width, path));
            } else {
                new Handler(Looper.getMainLooper()).post(new PostScaledSaveFailedRunnable(this));
            }
        }
    }

    /**
     * Main-thread follow-up of a scaled save. With a noteId it saves the unit with the picture,
     * tells the recorder about the image action and starts the upload; then, whatever the noteId,
     * it sets insertAfterIndex and returns the path.
     */
    private static final class PostScaledSaveRunnable implements Runnable {

        private final int height;
        private final int width;
        private final String path;
        private final SaveBitmapScaledTask task;

        public PostScaledSaveRunnable(SaveBitmapScaledTask task, int height, int width, String path) {
            this.task = task;
            this.height = height;
            this.width = width;
            this.path = path;
        }

        @Override
        public void run() {
            if (task.model.noteId != null) {
                // true clears unsavedDrawActions now that the strokes are stored with the picture.
                task.model.saveDrawAction(height, width, path, true);
                RecorderService.RecorderBinder binder = task.model.recorderBinder;
                if (binder != null) {
                    // Uses the id that saveDrawAction just assigned.
                    binder.getService().addImageAction(task.model.currentActionId);
                }
                // No callback, so this upload does not run saveNote.
                task.model.uploadMediaAndRecord(task.context, task.model.noteId, task.model.currentActionId, path, "image", "", null);
            }
            // With size 3 the next unit is placed after the currently selected index; any other
            // size resets to appending. The new value only affects the next saveDrawAction,
            // because this one has already run.
            if (task.size == 3) {
                task.model.insertAfterIndex = task.model.selectedActionIndex;
            } else {
                task.model.insertAfterIndex = -1;
            }
            task.callback.onSuccess(path);
        }
    }

    private static final class PostScaledSaveFailedRunnable implements Runnable {

        private final SaveBitmapScaledTask task;

        public PostScaledSaveFailedRunnable(SaveBitmapScaledTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.callback.onError("failed");
        }
    }

    /**
     * Scales to height size, keeping the aspect ratio with integer division: an 800 by 600 bitmap
     * and size 300 give width 800 * 300 / 600 = 400, so 400 by 300. A zero height gives a size by
     * size square. A null bitmap or null callback gets no call.
     */
    @Override
    public void scaleBitmap(Context context, Bitmap bitmap, int size, NoteCallback<Bitmap> callback) {
        Bitmap scaled;
        if (bitmap != null) {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            //按高度等比缩放
            if (height > 0) {
                // int arithmetic, so width * size must stay within the int range.
                scaled = BitmapUtils.scale(bitmap, width * size / height, size);
            } else {
                scaled = BitmapUtils.scale(bitmap, size, size);
            }
        } else {
            scaled = null;
        }
        if (scaled != null && callback != null) {
            callback.onSuccess(scaled);
        }
    }

    //压缩并转为Base64
    private String encodeBitmapToBase64(Bitmap image){
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        // PNG ignores the quality value, so the 100 does not change the output.
        image.compress(Bitmap.CompressFormat.PNG,100,bytearrayoutputstream);
        // Flag 0 is Base64.DEFAULT, which breaks the text into lines; the result is then passed
        // through EncodingUtils.encode.
        String s = Base64.encodeToString(bytearrayoutputstream.toByteArray(),0);
        return EncodingUtils.encode(s);
    }

    /**
     * Stores a brush action as a type 4 entry whose data is the caller's map, with startTime
     * turned into seconds since recordStartTime and the encoded brush image added. Unlike
     * toRelativeTimes, timeOffset is not added: a start 2500 ms after recordStartTime gives 2.5.
     * The action only waits in unsavedDrawActions until the next saveDrawAction; an unparsable
     * time drops it.
     */
    @Override
    public void addBrushAction(Context context, Map map, Bitmap bitmap) {
        try {
            Date startTime = new SimpleDateFormat("yyyyMMddhhmmss").parse((String) map.get("startTime"));
            Date recordStart = new SimpleDateFormat("yyyyMMddhhmmss").parse(recordStartTime);
            // The caller's map is changed in place.
            map.put("startTime",(float) (startTime.getTime() - recordStart.getTime()) / 1000.0);
            if(bitmap != null){
                String imagePath = encodeBitmapToBase64(bitmap);
                map.put("brushImage", imagePath);
            }

            Map<String,Object> dataMap = new HashMap<>();
            dataMap.put("type",4);
            dataMap.put("data",map);
            unsavedDrawActions.add(dataMap);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restoreNote(final Activity activity, AudioUploader listener, Map map) {
    }

    /** The note being drawn, once it is created or opened. */
    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    /**
     * Takes a data unit handed back with its recording (its actionId, recordTime, audioUrl): it
     * replaces the unit of the same actionId, or is added at the end.
     */
    public void loadVoiceMap(Map map) {
        for (int i = 0; i < dataUnits.size(); i++) {
            Object actionId = dataUnits.get(i).get("actionId");
            if (actionId != null && actionId.equals(map.get("actionId"))) {
                dataUnits.set(i, map);
                return;
            }
        }
        dataUnits.add(map);
    }

    /**
     * Removes duplicate stroke maps in place and sorts the rest by their data startTime, returning
     * the same list. Duplicates are found with a HashSet, so two maps count as equal when all
     * their entries are equal, and the set drops the original order before sorting. Every element
     * must be a map whose data map has a numeric startTime.
     */
    public static List removeDuplicatedUnits(List source){
        Set temple = new HashSet<>(source);
        source.clear();
        source.addAll(temple);
        // The comparator returns 0 for equal start times.
        Collections.sort(source, (o1, o2) -> {
            // Collections.sort is stable, so entries with equal start times keep the HashSet's
            // iteration order.
            Map<String,Object> firstObj = (Map<String,Object>)(((Map<String, Object>) o1).get("data"));
            Map<String,Object> secondObj = (Map<String,Object>)(((Map<String, Object>) o2).get("data"));
            float firstStartTime = ((Number) firstObj.get("startTime")).floatValue();
            float secondStartTime = ((Number) secondObj.get("startTime")).floatValue();
            if (firstStartTime > secondStartTime) {
                return 1;
            }else if (firstStartTime < secondStartTime) {
                return -1;
            }
            return 0;
        });
        return source;
    }

}
