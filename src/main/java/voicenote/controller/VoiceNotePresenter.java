/*
 * Serves one note screen as its NoteModel. It records voice through a bound RecorderService and
 * fetches, deletes and saves notes through AudioUploadTask and HTTP requests. It picks images from
 * the gallery or camera, compresses them and uploads them, and uploads videos announced by a local
 * broadcast. It shares a note as a web link or a card, moves a "playing" mark through the note
 * list as playback advances, and resolves the device's last known location to coordinates and an
 * address. Public fields carry state between calls: voiceName links startRecording, the service
 * connection and stopRecording; the pickers made by pick*Image wait for onActivityResult;
 * locationManager and provider from startLocating feed loadLastLocation.
 */
package voicenote.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.HttpMethod;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.broadcast.RecorderVideoReceiver;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.RecorderService;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import app.host.forward.card.provider.CardShareManager;
import app.common.core.http.HttpClientHelper;
import app.common.core.http.request.UploadRequest;
import app.data.AudioUploadTask;
import app.net.HttpCallback;
import app.recorder.upload.AudioUploader;
import app.core.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 语音笔记相关功能：分享笔记，提交笔记，查询笔记，录音与定位
 */
public class VoiceNotePresenter implements NoteModel {


    /**
     * A new connection is made by each startRecording, and stopRecording uses it to unbind; it
     * stays null until the first recording starts.
     */
    public VoiceServiceConnection serviceConnection;

    @Override
    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    /**
     * Set when the bound service connects and cleared when it disconnects; stopRecording asks the
     * service to finish only while this is non-null.
     */
    public RecorderService.RecorderBinder recorderBinder = null;

    /**
     * A fresh name for each recording, "voice_" plus a UUID with its dashes removed (32 hex
     * characters); the service starts, marks and finishes the recording under this same name.
     */
    public String voiceName;
    /**
     * Stamped when the service connects. The pattern's hh is the 12-hour field, so a start at
     * 14:05:09 is written with 02 as its hour.
     */
    public String recordTime;

    /**
     * Only deleteNote reads this; when it is empty or the file is absent, no local file is
     * removed.
     */
    public String localFilePath;
    //笔记内容
    public NoteInfo noteInfo;

    /**
     * Obtained from the activity on the first registerVideoReceiver call; releaseReceiver does
     * nothing while it is null.
     */
    public LocalBroadcastManager broadcastManager;
    public RecorderVideoReceiver videoReceiver;

    @Override
    public void releaseReceiver(){
        // Checking both fields lets release run before any registration, or run twice, without
        // calling unregister; clearing the receiver turns later calls into no-ops.
        if(broadcastManager != null && videoReceiver != null){
            broadcastManager.unregisterReceiver(videoReceiver);
            videoReceiver = null;
        }
    }
    //笔记列表数据
    public List<VoiceNoteItem> noteItems = new ArrayList<>();
    /**
     * Playback ranges read by updatePlayingItem. Each map holds "startTime" and an optional
     * "endTime" as Long values, and "index" as an Integer into noteItems; the casts there need
     * exactly these boxed types.
     */
    public  List<Map<String, Object>> itemMaps = new ArrayList<>();
    @Override
    public int getPlayingIndex() {
        return playingIndex;
    }

    @Override
    public List<VoiceNoteItem> getNoteItems() {
        return noteItems;
    }

    @Override
    public List<Map<String, Object>> getItemMaps() {
        return itemMaps;
    }

    /**
     * Index into noteItems of the item marked as playing. It starts at 0, so the first switch
     * unmarks item 0.
     */
    public int playingIndex = 0;
    //是否自动滚动到正在播放的条目
    public boolean autoScroll = true;
    //定位相关信息
    public LocationManager locationManager;
    /**
     * Written by resolveAddress; longitude 116.4 and latitude 39.9 give "116.4,39.9". It stays
     * null until a last known location has been read.
     */
    public String coordinates; //坐标 经度,纬度
    /**
     * Built as "p:<admin area>|c:<locality>|a:<sub-locality>", with each part left empty when the
     * geocoder lacks it, for example "p:|c:Springfield|a:".
     */
    public String address;     //地址信息 拼合

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getCoordinates() {
        return coordinates;
    }

    public String fileName;
    /**
     * Connecting starts the recording under the current voiceName, so startRecording must set
     * voiceName and recorderListener before it binds.
     */
    public class VoiceServiceConnection implements ServiceConnection {

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service's onBind to return a RecorderBinder; any other binder
            // would throw ClassCastException here.
            recorderBinder = (RecorderService.RecorderBinder) service;
            // The listener is attached before recording starts, so it receives callbacks from the
            // very beginning of the recording.
            recorderBinder.getService().setRecorderListener(recorderListener);
            recorderBinder.getService().startRecording(voiceName);
            recorderBinder.getService().setCurrentVoice(voiceName);
            recordTime = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the binder is cleared; serviceConnection stays set, so stopRecording can still
            // unbind.
            recorderBinder = null;
        }

    }

    @Override
    public void registerVideoReceiver(final Activity activity,
                                      final ModelCallbacks.ResultCallback<JSONObject> callback){
        // The filter matches only the video-recorded action, so no other broadcast reaches the
        // receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(RecorderVideoReceiver.ACTION_VIDEO_RECORDED);
        videoReceiver = new RecorderVideoReceiver(new RecorderVideoReceiver.OnVideoRecordedListener() {
            @Override
            public void onVideoRecorded(String s) {
                File file = new File(s);
                // A path that no longer exists is ignored, and the callback is not called.
                if (file.exists()){
                    long videoSize = file.length();
                    // Type "3" makes uploadFile answer with a JSONObject describing an .mp4
                    // attachment whose filesize is the local byte count.
                    uploadFile(s, videoSize, "3", callback);
                }
            }
        });
        // An existing manager is reused, so releaseReceiver unregisters from the same instance.
        // Each call builds a new receiver and overwrites videoReceiver, and releaseReceiver
        // unregisters only the receiver held last.
        if(broadcastManager == null)
            broadcastManager = LocalBroadcastManager.getInstance(activity);
        broadcastManager.registerReceiver(videoReceiver, filter);
    }
    public int retryCount;

    @Override
    public void pickCameraImage(final Activity activity,
                                final ModelCallbacks.ResultCallback<String> callback) {
        // The camera picker is created once and reused, but a new callback is set on every call,
        // so the latest activity and callback receive the result.
        if(cameraPicker == null) {
            cameraPicker = new CameraImagePicker(activity);
        }
        cameraPicker.setImagePickerCallback(new ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<ChosenImage> images) {
                compressAndUpload(activity, images, callback);
            }

            @Override
            public void onError(String s) {

            }
        });
        // The picker's output is kept at quality 90 with no metadata or thumbnails, because
        // compressAndUpload compresses every image again afterwards.
        cameraPicker.setQuality(90);
        cameraPicker.shouldGenerateMetadata(false);
        cameraPicker.shouldGenerateThumbnails(false);
        // The captured image comes back through onActivityResult with request code 4222, which
        // hands the intent to this picker.
        cameraPicker.pickImage();
    }

    @Override
    public void startLocating(final Context context) {
        // The work runs on a new thread because the Geocoder lookup in resolveAddress can block on
        // network I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locationManager.getProviders(true);
                // The network provider is preferred over GPS. When neither is enabled, the method
                // returns, provider keeps its old value and nothing is resolved.
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    provider = LocationManager.NETWORK_PROVIDER;
                } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    provider = LocationManager.GPS_PROVIDER;
                } else {
                    return;
                }
                // Only the cached last known location is read and no updates are requested, so
                // coordinates stay null when the device has no cached fix.
                loadLastLocation(context);
            }
        }).start();
    }

    @Override
    public void fetchNoteById(final Context context, final String noteId, Boolean isLocal, String noteType,
                              final ModelCallbacks.NoteCallback<NoteInfo> callback) {
        // A new AudioUploadTask is made for each query. The callback may be null, and results and
        // errors are forwarded unchanged.
        final AudioUploadTask uploadAudio = new AudioUploadTask(context);
        Map<String, Object> params = new HashMap<>();
        params.put("noteId", noteId);
        params.put("local", isLocal);
        params.put("noteType", noteType);
        uploadAudio.queryNote(params, new HttpCallback<NoteInfo>() {
                    @Override
                    public void onSuccess(NoteInfo result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(String s) {
                        if (callback != null) {
                            callback.onError(s);
                        }
                    }
                });
    }

    @Override
    public void fetchNoteByClass(final Context context, final String classId, String userId,
                                 final ModelCallbacks.NoteCallback<NoteInfo> callback) {
        final AudioUploadTask uploadAudio = new AudioUploadTask(context);
        Map<String, Object> params = new HashMap<>();
        params.put("classId", classId);
        // A class query always sends local=true, whereas fetchNoteById takes that flag from its
        // caller.
        params.put("local", true);
        params.put("userId", userId);
        uploadAudio.queryClassNote(params, new HttpCallback<NoteInfo>() {
                    @Override
                    public void onSuccess(NoteInfo result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(String s) {
                        if (callback != null) {
                            callback.onError(s);
                        }
                    }
                });
    }

    @Override
    public void deleteNote(final Context context, final String noteId, final ModelCallbacks.NoteCallback<String> callback) {
        final AudioUploadTask uploadAudio = new AudioUploadTask(context);
        // The remote delete runs first; the local file, the local record and its items are removed
        // only after the server reports success.
        uploadAudio.deleteRemote(noteId, new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The file removed is the one named by the localFilePath field, not a path
                        // derived from noteId.
                        if (!TextUtils.isEmpty(localFilePath)) {
                            File file = new File(localFilePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        // The local note record is deleted first, then its item rows; both are
                        // keyed by noteId.
                        uploadAudio.deleteLocal(noteId);
                        uploadAudio.deleteItems(noteId);
                        if (callback != null) {
                            callback.onSuccess("删除成功");
                        }
                    }

                    @Override
                    public void onError(String s) {
                        if (callback != null) {
                            // A failed remote delete is reported through onError; the local file
                            // and records are left untouched.
                            callback.onError("删除失败");
                        }
                    }
                });
    }

    @Override
    public void shareNote(final Activity activity, String noteId, String noteTitle,
                          String abstractStr, String attachUserId, String userName,
                          SHARE_MEDIA shareMedia, String shareUrl, String time,
                          final String noteType, final ModelCallbacks.NoteCallback<String> callback) {
        // When the host app's package name matches this fixed value, a web link is shared directly
        // to the chosen platform; every other app sends a card through CardShareManager instead.
        if("com.elnoren.lubo".equals(activity.getPackageName())){
            //直接分享
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle(noteTitle);
            UMImage image = null;
            // Each known note type picks its own thumbnail drawable, and "6" or any other value
            // falls back to the default drawable. noteType must be non-null, because
            // equalsIgnoreCase is called on it.
            if(noteType.equalsIgnoreCase("1")){
                image = new UMImage(activity, R.drawable.ic_tybj);
            }else if(noteType.equalsIgnoreCase("2")){
                image = new UMImage(activity, R.drawable.ic_hybj);
            }else if(noteType.equalsIgnoreCase("3")){
                image = new UMImage(activity, R.drawable.ic_zlbj);
            }else if(noteType.equalsIgnoreCase("4")){
                image = new UMImage(activity, R.drawable.ic_plbj);
            }else if(noteType.equalsIgnoreCase("5")){
                image = new UMImage(activity, R.drawable.ic_ktbj);
            }else if(noteType.equalsIgnoreCase("7")){
                image = new UMImage(activity, R.drawable.ic_ysbj);
            }else{
                image = new UMImage(activity, R.drawable.ic_default_bj);
            }
            // PNG is set as the thumbnail's compress format.
            image.compressFormat = Bitmap.CompressFormat.PNG;
            web.setThumb(image);
            web.setDescription(abstractStr);
            new ShareAction(activity)
                    .setPlatform(shareMedia)
                    .withMedia(web)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            // An error whose text contains "2008" shows a long toast and skips the
                            // callback; any other error goes to callback.onError. Results and
                            // cancels are never reported.
                            if (throwable.toString().contains("2008")) {
                                Toast.makeText(activity,
                                        activity.getString(R.string.play_share_failed_content),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                if(callback != null){
                                    callback.onError(activity.getString(R.string.play_share_failed));
                                }
                            }
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    }).share();
        }else{
            try {
                org.json.JSONObject noteObj = new org.json.JSONObject();
                noteObj.put("abstractText", abstractStr);
                // createtime records the moment of sharing, not of the note, and its hh field is
                // the 12-hour hour.
                noteObj.put("createtime", new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));
                noteObj.put("noteid", noteId);
                noteObj.put("notetype", noteType);
                noteObj.put("title", noteTitle);
                noteObj.put("userid", attachUserId);
                noteObj.put("username", userName);
                noteObj.put("shareurl", shareUrl);
                org.json.JSONObject noteCard = new org.json.JSONObject();
                // org.json removes a key that is put with a null value, so the card carries no
                // "logo" entry.
                noteCard.put("logo", null);
                noteCard.put("title", noteTitle);
                // An empty abstract is replaced by a fixed welcome line, so the card always shows
                // some content.
                noteCard.put("content", TextUtils.isEmpty(abstractStr) ? "欢迎使用会议速记" : abstractStr);
                // The parts are joined with no separator, so user "A" and time "09:30" give
                // "来自A09:30".
                noteCard.put("source", "来自" + userName + time);
                noteCard.put("sourcekey", userName);
                org.json.JSONObject cardInfo = new org.json.JSONObject();
                cardInfo.put("att_meeting_note", noteObj);
                cardInfo.put("cardInfo", noteCard);
                cardInfo.put("attachmentType", 50);
                // The card branch never calls the callback, not even on success.
                CardShareManager.getInstance().getShareHandler().shareCard(activity, cardInfo, 2);
            } catch (JSONException e) {
                // A JSON error is only printed, and the card is not sent.
                e.printStackTrace();
            }
        }
    }


    /**
     * The method walks itemMaps in order and moves the playing mark to the first not-yet-playing
     * item whose range holds progress, then returns. With ranges [0,5000]→0 and [5000,9000]→1,
     * playingIndex 0 and progress 6000, the first map fails (6000 > 5000 and endTime ≠ 0), the
     * second matches, item 0 is unmarked, item 1 is marked and playingIndex becomes 1.
     */
    @Override
    public void updatePlayingItem(long progress, NoteModel.NoteListListener listener) {
        for(int i = 0; i < itemMaps.size(); i++){
            Map<String, Object> map = itemMaps.get(i);
            long startTime = (long)map.get("startTime");
            long endTime = 0;
            if(map.containsKey("endTime")){
                endTime =  (long)map.get("endTime");
            }
            int index = (int)map.get("index");
            // index points into noteItems rather than following the order of itemMaps, and it must
            // be a valid position in that list.
            VoiceNoteItem tempNote = noteItems.get(index);

            // The item already marked fails the isPlaying test, so the loop moves past it. Both
            // ends of a range are inclusive, so at progress 5000 with item 0 playing, the loop
            // goes on and switches to item 1.
            if(!tempNote.isPlaying() && ((progress >= startTime && progress <= endTime) ||
                    (progress >= startTime && endTime == 0))){
                if(playingIndex != index){
                    VoiceNoteItem previousNote = noteItems.get(playingIndex);
                    previousNote.setPlaying(false);
                    noteItems.set(playingIndex, previousNote);
                    if(listener != null) {
                        // The old position is refreshed on its own, and the whole list is
                        // refreshed once the new item has been marked.
                        listener.onItemChanged(playingIndex);
                    }
                    tempNote.setPlaying(true);
                    noteItems.set(index, tempNote);
                    if(listener != null) {
                        listener.notifyDataSetChanged();
                    }
                    playingIndex = index;
                    if(autoScroll && listener != null) {
                        listener.scrollToItem(playingIndex);
                    }
                    return;
                }
            }else if(i == 0 && progress < startTime){
                if(playingIndex != index){
                    VoiceNoteItem previousNote = noteItems.get(playingIndex);
                    previousNote.setPlaying(false);
                    noteItems.set(playingIndex, previousNote);
                    if(listener != null) {
                        listener.onItemChanged(playingIndex);
                    }
                    playingIndex = 0;
                    if(autoScroll && listener != null){
                        listener.scrollToItem(playingIndex);
                    }
                    return;
                }
            }

        }
    }
    /**
     * Both pickers are kept in fields so onActivityResult can hand them the returned intent; each
     * stays null until its pick method first runs.
     */
    public ImagePicker galleryPicker;
    public CameraImagePicker cameraPicker;

    /**
     * Chosen by startLocating; loadLastLocation passes it to getLastKnownLocation, so locating
     * must be started first.
     */
    public String provider = null;

    @Override
    public void pickGalleryImage(final Activity activity,
                                 final ModelCallbacks.ResultCallback<String> callback) {
        // Several images may be chosen. Each one is compressed and uploaded on its own, so
        // callback.onSuccess can fire once per image.
        if (galleryPicker == null) {
            galleryPicker = new ImagePicker(activity);
        }
        galleryPicker.setImagePickerCallback(new ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<ChosenImage> chosenImages) {
                compressAndUpload(activity, chosenImages, callback);
            }

            @Override
            public void onError(String s) {
                // Gallery picker errors reach the caller's callback, while camera picker errors
                // are dropped.
                callback.onError(s);
            }
        });
        galleryPicker.setQuality(90);
        galleryPicker.allowMultiple();
        galleryPicker.shouldGenerateMetadata(false);
        galleryPicker.shouldGenerateThumbnails(false);
        galleryPicker.pickImage();
    }

    /**
     * Posts the file as multipart. On status "success" or "exist", it builds an attachment by
     * type: "3" gives a JSONObject, "1" goes through resolveImageAttachment and "2" gives a JSON
     * string; any other type gets no callback. Another status passes the server's "msg" to
     * onError, and an empty body calls onError("").
     */
    private void uploadFile(final String filePath, final long length, final String type,
                            final ModelCallbacks.ResultCallback callback){
        // An empty path returns at once, and neither onSuccess nor onError is called.
        if(TextUtils.isEmpty(filePath)){
            return;
        }
        UploadRequest request = new UploadRequest("http://203.0.113.10/file-apis/upload");
        request.addBodyParameter("file", new File(filePath));
        request.setMultipart(true);
        HttpClientHelper.getInstance().post(request, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 文件上传服务器后的响应数据，objectId表示唯一标识
                if(!TextUtils.isEmpty(result)){
                    JSONObject jsonObject = JSON.parseObject(result);
                    if("success".equals(jsonObject.getString("status")) ||
                            "exist".equals(jsonObject.getString("status"))){
                        if(type.equalsIgnoreCase("3")){
                            JSONObject attVideo = new JSONObject();
                            // The download URL is a fixed base followed by the objectid from the
                            // server, and filesize is the local length passed in.
                            String http = "http://files.example/download/"
                                    +jsonObject.getString("objectid");
                            attVideo.put("title", new SimpleDateFormat("yyyyMMddHHmmss")
                                    .format(new Date())+".mp4");
                            attVideo.put("url", http);
                            attVideo.put("objectId", jsonObject.getString("objectid"));
                            attVideo.put("filesize", length);
                            attVideo.put("fileName", (new SimpleDateFormat("yyyyMMddHHmmss")
                                    .format(new Date())+".mp4"));
                            attVideo.put("suffix", ".mp4");
                            attVideo.put("fileType", type);
                            callback.onSuccess(attVideo);
                        }else if(type.equalsIgnoreCase("1")){
                            // Images need a second, status request to learn their final URL and
                            // size.
                            resolveImageAttachment(jsonObject, length, callback);
                        }else if(type.equalsIgnoreCase("2")){
                            JSONObject attVoice = new JSONObject();
                            String http = "http://files.example/download/"
                                    +jsonObject.getString("objectid");
                            attVoice.put("title", new SimpleDateFormat("yyyyMMddHHmmss")
                                    .format(new Date())+".m4a");
                            attVoice.put("url", http);
                            attVoice.put("objectId", jsonObject.getString("objectid"));
                            attVoice.put("filesize", length);
                            attVoice.put("fileName", (new SimpleDateFormat("yyyyMMddHHmmss")
                                    .format(new Date())+".m4a"));
                            attVoice.put("suffix", ".m4a");
                            attVoice.put("fileType", type);
                            callback.onSuccess(attVoice.toString());
                        }
                    }else{  //上传失败
                        callback.onError(jsonObject.getString("msg"));
                    }
                }else{
                    callback.onError("");
                }
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long l, long l2, boolean b) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Transport failures reach the caller as the throwable's text.
                callback.onError(throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 查询图片上传状态并回调图片附件信息
     */
    private void resolveImageAttachment(final JSONObject jsonObject,
                                        final long length,
                                        final ModelCallbacks.ResultCallback callback) {
        // A null response object returns without calling the callback.
        if(jsonObject == null)
            return;
        String objectId = jsonObject.getString("objectid");
        UploadRequest request1 = new UploadRequest("http://203.0.113.10/file-apis/"
                +"/status/"+objectId);
        HttpClientHelper.getInstance().get(request1, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only a status reply that holds an "http" key produces an attachment; an empty
                // reply, or one without that key, never calls the callback.
                if(!TextUtils.isEmpty(result)){
                    JSONObject obj = JSON.parseObject(result);
                    if(obj.containsKey("http")){
                        JSONObject attImage = new JSONObject();
                        attImage.put("title", new SimpleDateFormat("yyyyMMddHHmmss")
                                .format(new Date())+".png");
                        attImage.put("url", obj.getString("http"));
                        attImage.put("objectId", obj.getString("objectid"));
                        // Here filesize is the server's "length" string, while the error path
                        // below uses the local byte count.
                        attImage.put("filesize", obj.getString("length"));
                        attImage.put("fileName", (new SimpleDateFormat("yyyyMMddHHmmss")
                                .format(new Date())+".png"));
                        attImage.put("suffix", ".png");
                        attImage.put("fileType", 1);
                        callback.onSuccess(attImage.toString());
                    }
                }
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long l, long l2, boolean b) {

            }

            // A failed status request still reports success. It uses a URL built from the upload's
            // objectid and the local length, so the caller gets an attachment either way.
            @Override
            public void onError(Throwable throwable, boolean b) {
                String http = "http://files.example/download/"
                        +jsonObject.getString("objectid");
                JSONObject attImage = new JSONObject();
                attImage.put("title", new SimpleDateFormat("yyyyMMddHHmmss")
                        .format(new Date())+".png");
                attImage.put("url", http);
                attImage.put("objectId", jsonObject.getString("objectid"));
                attImage.put("filesize", length);
                attImage.put("fileName", (new SimpleDateFormat("yyyyMMddHHmmss")
                        .format(new Date())+".png"));
                attImage.put("suffix", ".png");
                attImage.put("fileType", 1);
                callback.onSuccess(attImage.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 图片压缩并上传
     */
    private void compressAndUpload(Context context, List<ChosenImage> chosenImages,
                                   final ModelCallbacks.ResultCallback<String> callback){
        // Only the original paths of the chosen images are passed on for compression.
        List<String> paths = new ArrayList<>();
        for(int i = 0; i < chosenImages.size(); i++){
            paths.add(chosenImages.get(i).getOriginalPath());
        }
        // onStart fires once before compression, however many images were chosen.
        callback.onStart();
        Luban.with(context).load(paths)
                .setTargetDir(StoragePaths.getCacheDir())
                .filter(new CompressionPredicate() {//跳过空路径和gif图片
                    @Override
                    public boolean apply(String imagePath) {
                        // The predicate lets only non-empty paths that do not end in ".gif", in
                        // any letter case, through to compression.
                        return !TextUtils.isEmpty(imagePath) && !imagePath.toLowerCase().endsWith(".gif");
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Each compressed file is uploaded as type "1" with its compressed size,
                        // so every image ends in its own callback.
                        uploadFile(file.getAbsolutePath(), file.length(), "1", callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure is reported as the throwable's text, and that
                        // image is not uploaded.
                        callback.onError(e.toString());
                    }
                }).launch();
    }

    /**
     * 按图片类型上传文件
     */
    @Override
    public void uploadAudio(String path,
                            final ModelCallbacks.ResultCallback<String> callback){
        // Type "1" sends this upload down the image path; the length of 0 shows up only as
        // filesize in the status-failure fallback of resolveImageAttachment.
        uploadFile(path, 0L, "1", callback);
    }


    @Override
    public void uploadFileWithType(String path, String type,
                            final ModelCallbacks.ResultCallback<String> callback){
        // path must be non-null, because the File constructor throws on null; a missing file has
        // length 0.
        File file = new File(path);
        // A video ("3") comes back as a JSONObject; this callback takes every type as a JSON string.
        uploadFile(file.getAbsolutePath(), file.length(), type, new ModelCallbacks.ResultCallback<Object>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(Object result) {
                // toString turns a video's JSONObject into JSON text, and a result that is already
                // a String passes through unchanged.
                callback.onSuccess(result.toString());
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * 选择附件时，返回
     */
    @Override
    public void onActivityResult(Activity activity, Intent intent, int requestCode) {
        // Request code 3111 goes to the gallery picker and 4222 to the camera picker; other codes
        // are ignored, and a picker not yet created drops the result.
        if(requestCode == 3111){
            if(galleryPicker != null)
                galleryPicker.submit(intent);
        }else if(requestCode == 4222){
            if(cameraPicker != null)
                cameraPicker.submit(intent);
        }
    }

    /**
     * 笔记提交
     */
    @Override
    public void saveNote(JSONObject noteBody,
                         final ModelCallbacks.ResultCallback<JSONObject> callback) {
        // onStart fires before the request is built, so the caller can show progress at once.
        callback.onStart();
        UploadRequest request = new UploadRequest("http://notes.example/newnote/savenote");
        // A body without a "noteid" key creates the note with POST; one that has the key updates
        // it with PUT.
        boolean method = !noteBody.containsKey("noteid");
        // The whole note JSON is added as a single body parameter with no name.
        request.addBodyParameter(null, noteBody.toJSONString());
        HttpClientHelper.getInstance().request(method? HttpMethod.POST: HttpMethod.PUT, request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject resultObj = JSON.parseObject(result);
                // Success is signalled by the boolean "statu" field; when it is false, the
                // server's "msg" goes to onError.
                boolean statu = resultObj.getBoolean("statu");

                if(statu){
                    callback.onSuccess(resultObj);
                }else{
                    callback.onError(resultObj.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void loadLastLocation(Context context) {
        Location loc;
        // When startLocating has not set locationManager, this returns quietly and leaves both
        // location fields as they were.
        if(this.locationManager != null){
            loc = locationManager.getLastKnownLocation(provider);
            if(loc != null){
                resolveAddress(context, loc);
            }
        }
    }

    private void resolveAddress(final Context context, final Location loc){
        if(loc == null){
            return;
        }
        double latitude = loc.getLatitude();
        double longitude = loc.getLongitude();
        // Longitude comes before latitude, and coordinates are stored before the geocoder runs, so
        // they survive a geocoding failure.
        coordinates = longitude + "," + latitude;
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        List<Address> addressList = null;
        try {
            // At most one result is asked for, and only the first address is used.
            addressList = geoCoder.getFromLocation(
                    loc.getLatitude(), loc.getLongitude(), 1);
            if (addressList != null && !addressList.isEmpty()) {
                StringBuffer sb = new StringBuffer();
                sb.append("p:").append(!TextUtils.isEmpty(addressList.get(0).getAdminArea()) ? addressList.get(0).getAdminArea() : "")
                        .append("|c:").append(!TextUtils.isEmpty(addressList.get(0).getLocality()) ? addressList.get(0).getLocality() : "")
                        .append("|a:").append(!TextUtils.isEmpty(addressList.get(0).getSubLocality()) ? addressList.get(0).getSubLocality() : "");
                address = sb.toString();
            }
        } catch (IOException e) {
            // An I/O failure leaves address at its previous value, while coordinates already hold
            // the new position.
            e.printStackTrace();
        }
    }

    @Override
    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public AudioUploader recorderListener;

    /**
     * 开始录音
     */
    @Override
    public void startRecording(Activity activity, AudioUploader recorderListener){
        // Each recording gets a new name and a new connection, so stopRecording finishes and
        // unbinds only the latest recording.
        voiceName = "voice_" + UUID.randomUUID().toString().replaceAll("-", "");
        this.recorderListener = recorderListener;
        serviceConnection = new VoiceServiceConnection();
        Intent intent = new Intent(activity, RecorderService.class);
        intent.putExtra("recorderType", 2);
        // Starting the service before binding it keeps the service alive after stopRecording
        // unbinds, since a started service is not destroyed by unbinding alone.
        activity.startService(intent);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 结束录音
     */
    @Override
    public void stopRecording(Activity activity){
        // When the connection has not yet arrived, finishRecording is skipped but the unbind below
        // still runs.
        if (recorderBinder != null) {
            recorderBinder.getService().finishRecording(voiceName);
        }
        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
        }
    }

}
