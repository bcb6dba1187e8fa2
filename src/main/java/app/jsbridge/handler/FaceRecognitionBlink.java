/*
 * Runs face collection, comparison and liveness checks requested by the web page, and answers with
 * a JSON event through triggerEvent. handle reads funTag and picks a path: 0 collects and uploads
 * a face, 1 first fetches the account's stored face record and then compares, 2 checks liveness
 * only, 3 collects and compares, and 4 uploads a speech-recognition result. The collection paths
 * give FaceCollector an upload callback that returns each upload outcome as LiveData. The handler
 * is its own LifecycleOwner, resumed from construction and destroyed in destory, and the callbacks
 * and LiveData observers use that state to stop work.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.bean.FaceInfo;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.upload.CloudUploadConfig;
import com.elnoren.mobile.exam.bean.FaceData;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.ui.WebClient;

import base.core.face.FaceCollectCallback;
import lib.study.facecollect.FaceCollectListener;
import app.core.lib.net.ApiResponse;
import app.core.module.jsbridge.RecognitionUploader;
import app.jsbridge.JsClientName;
import base.core.mobile.exam.repository.FaceDataRepository;
import base.core.mobile.cloud.upload.CloudUploader;
import app.common.util.StringUtils2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {【活体检测】,"funName":"CLIENT_FACE_RECOGNITION_BLINK"}"}
 * {"liveDetectionStatus"：-1-活体检测结果完全不通过,1-活体检测结果通过}
 */
@JsClientName(name = "CLIENT_FACE_RECOGNITION_BLINK")
public class FaceRecognitionBlink extends BaseJsClient implements LifecycleOwner {


    /**
     * Lifecycle returned by getLifecycle. LiveData observed with this owner delivers only while
     * the owner is active, and both upload callbacks refuse to upload once it reads DESTROYED.
     */
    public LifecycleRegistry lifecycleRegistry;

    public FaceRecognitionBlink(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.webClient = webClient;
        // The registry is marked RESUMED at once, so observers registered in loadFaceData and
        // updateFaceStatus are active from the first call. It never passes through the earlier
        // states.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    /**
     * 上传输录音识别读的最新结果
     */
    private void uploadRecognition(String rawData) {
        // Only a status of 1 counts. On 1, the returned raw data is stored back on the uploader
        // and sent to the page. A null result or any other status sends no event.
        RecognitionUploader.getInstance().upload(this.host.getContext(), this, rawData, uploadResult -> {
            UploadResult res = uploadResult.getUploadResult();
            if (res != null && res.getStatus() == 1) {
                //上传成功
                RecognitionUploader.getInstance().setRawData(res.getRawData());
                triggerEvent(res.getRawData());
            }
        });
    }

    private void startFaceDetect() {
        // On a status-1 upload the page gets only {"objectIdStr": ...}. A failed or missing upload
        // result sends nothing. FileUploadCallback performs the actual file upload.
        FaceCollector.getInstance().startCollect(this.getViewerFragment().getContext(), this.getViewerFragment(), FaceDetectorActivity3.class, new FaceCollectListener() {
            @Override
            public void onCollectResult(CollectResult collectResult) {
                UploadResult uploadResult = collectResult.getUploadResult();
                if (uploadResult != null && uploadResult.getStatus() == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("objectIdStr", uploadResult.getObjectIdStr());
                        triggerEvent(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new FileUploadCallback(this));
    }

    private void loadFaceData() {
        // Loading updates are skipped. The first settled response, success or not, starts
        // comparison collection of type 1. A failed lookup therefore still collects, with an empty
        // FaceInfo and upload left off.
        FaceDataRepository.getInstance().getFaceData(AccountManager.getInstance().getAccount().getPuid()).observe(this::getLifecycle, new Observer<ApiResponse<DataModel<FaceData>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<DataModel<FaceData>> apiResponse) {
                if (apiResponse.isLoading()) {
                } else {
                    FaceInfo faceInfo = new FaceInfo();
                    if (apiResponse.isSuccess()) {
                        DataModel<FaceData> resp = apiResponse.data;
                        if (resp != null) {
                            int result = resp.getResult();
                            if (result == 1) {
                                FaceData faceData = resp.getData();
                                String collectObjId = faceData.getObjectId();
                                faceInfo.setCollectedObjectStr(collectObjId);
                                // Upload is switched on only when the stored record has result 1
                                // but no object id. For example, result 1 with objectId "" gives
                                // openUpload 1, so collectFace sets the config's openUpload to 1.
                                if (StringUtils2.isEmpty(collectObjId)) {
                                    faceInfo.setOpenUpload(1);
                                }
                            }
                        }
                    }
                    collectFace(1, faceInfo);
                }
            }
        });
    }

    @Override
    public void handle(String s) {
        // Blank input returns at once. A missing or unknown funTag (optInt defaults to -1) does
        // nothing, and malformed JSON is only logged.
        if (StringUtils2.isBlank(s)) {
            return;
        }
        try {
            JSONObject params = new JSONObject(s);
            int funTag = params.optInt("funTag", -1);
            if (funTag == 0) {//自助采集
                startFaceDetect();
            } else if (funTag == 1) {//比对检测
                loadFaceData();
            } else if (funTag == 2) {//活体检测
                collectFace(2, new FaceInfo());
            } else if (funTag == 3) {//自助采集并比对
                collectFace(3, new FaceInfo());
            } else if (funTag == 4) {//录音识别的结果上传
                String rawData = params.optString("recInterface");
                if (!StringUtils2.isEmpty(rawData)) {
                    uploadRecognition(rawData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        // Marking DESTROYED removes LiveData observers bound to this owner. Later upload calls
        // then return failure statuses instead of uploading.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        super.destory();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * The collector config takes the type and the openUpload flag, which is 1 only when faceInfo
     * is non-null and says 1. The listener then reports fields that depend on collectType.
     */
    private void collectFace(final int collectType, final FaceInfo faceInfo) {
        CollectConfig collectConfig = new CollectConfig();
        collectConfig.setCollectType(collectType);
        collectConfig.setOpenUpload(faceInfo != null && faceInfo.getOpenUpload() == 1 ? 1 : 0);
        FaceCollector.getInstance().startCollectWithConfig(this.getViewerFragment().getContext(), this.getViewerFragment(), FaceDetectorActivity3.class, collectConfig, new FaceCollectListener() {
            @Override
            public void onCollectResult(CollectResult collectResult) {
                UploadResult uploadResult = collectResult.getUploadResult();
                String collectedFaceId = "";
                String currentFaceId = "";
                int collectStatus = 0;//没有采集
                if (uploadResult != null) {
                    if (uploadResult.getFaceInfo() != null)
                        collectedFaceId = uploadResult.getFaceInfo().getCollectedObjectStr();
                    currentFaceId = uploadResult.getObjectIdStr();
                    collectStatus = uploadResult.getStatus();
                }
                int LiveDetectionStatus;
                // Liveness is reduced to three values: -1 and 1 pass through and anything else
                // becomes 0. For example, a status of 2 is reported as 0.
                if (collectResult.getLiveDetectionStatus() == -1) {
                    LiveDetectionStatus = -1;
                } else {
                    LiveDetectionStatus = collectResult.getLiveDetectionStatus() == 1 ? 1 : 0;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Type 1 reports both face ids, collectStatus and liveness. Type 2 reports
                    // only liveness, and type 3 reports all but collectedFaceId. Any other type
                    // sends an empty object. The liveness key starts with a capital L.
                    if (collectType == 1) {
                        jsonObject.put("collectedFaceId", collectedFaceId);
                        jsonObject.put("currentFaceId", currentFaceId);
                        jsonObject.put("collectStatus", collectStatus);
                        jsonObject.put("LiveDetectionStatus", LiveDetectionStatus);
                    } else if (collectType == 2) {
                        jsonObject.put("LiveDetectionStatus", LiveDetectionStatus);
                    } else if (collectType == 3) {
                        jsonObject.put("currentFaceId", currentFaceId);
                        jsonObject.put("collectStatus", collectStatus);
                        jsonObject.put("LiveDetectionStatus", LiveDetectionStatus);
                    }
                    triggerEvent(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new UploadCallback(this, collectType, faceInfo));
    }

    /**
     * Upload callback for self-collection. It sends the collected file to cloud storage with a
     * default config. It posts status 1 with the object id on success, and status 0 when the owner
     * is gone or the file is missing.
     */
    public static class FileUploadCallback implements FaceCollectCallback {

        public LifecycleOwner owner;

        public FileUploadCallback(LifecycleOwner owner) {
            this.owner = owner;
        }

        @Override
        public LiveData<UploadResult> upload(CollectFile file) {
            final MutableLiveData<UploadResult> res = new MutableLiveData<>();
            if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                UploadResult result = new UploadResult();
                result.setStatus(0);//上传失败
                res.postValue(result);
                return res;
            }
            File localFile = null;
            // The path must be non-empty and name an existing regular file; a directory or a
            // deleted capture fails with status 0.
            if (file != null && !StringUtils2.isEmpty(file.getPath())) {
                localFile = new File(file.getPath());
            }
            if (localFile == null || !localFile.exists() || !localFile.isFile()) {
                UploadResult result = new UploadResult();
                result.setStatus(0);//上传失败
                res.postValue(result);
                return res;
            }
            CloudUploader.getInstance().upload(owner, new CloudUploadConfig(), localFile, response -> {
                UploadResult result1 = new UploadResult();
                // A non-Result response, a status other than 1, or null data leaves result1
                // without a status or object id set. It is still posted, so the observer receives
                // an answer.
                if (response instanceof Result) {
                    Result result = (Result) response;
                    if (result.getStatus() == 1) {
                        CloudDiskFile1 cloudDiskFile = (CloudDiskFile1) result.getData();
                        if (cloudDiskFile != null) {
                            result1.setStatus(1);
                            result1.setObjectIdStr(cloudDiskFile.getObjectId());

                        }
                    }
                }
                res.postValue(result1);
            });
            return res;
        }
    }

    /**
     * Upload callback for collectFace. It keeps the collect type and the FaceInfo to attach to the
     * result. Failures are reported as 10001 (file missing), 10002 (upload failed) and 10003
     * (owner null or destroyed).
     */
    public static class UploadCallback implements FaceCollectCallback {
        public int collectType;
        public FaceInfo faceInfo;
        public LifecycleOwner owner;

        public UploadCallback(LifecycleOwner owner, int type, FaceInfo faceInfo) {
            this.owner = owner;
            this.collectType = type;
            this.faceInfo = faceInfo;
        }

        /**
         * 上传采集照片
         */
        private LiveData<UploadResult> uploadCollectFile(CollectFile file) {
            File localFile = null;
            if (file != null && !StringUtils2.isEmpty(file.getPath())) {
                localFile = new File(file.getPath());
            }
            // This is the same file check as in FileUploadCallback, but a failure is reported as
            // 10001, distinct from the upload failure code 10002.
            if (localFile == null || !localFile.exists() || !localFile.isFile()) {
                MutableLiveData<UploadResult> res = new MutableLiveData<>();
                UploadResult result = new UploadResult();
                result.setStatus(10001);//文件不存在
                res.postValue(result);
                return res;
            }
            // A MediatorLiveData is returned so the result can come either straight from the
            // upload or later from updateFaceStatus, which is added as a source.
            final MediatorLiveData<UploadResult> mediatorLiveData = new MediatorLiveData<>();
            CloudUploadConfig uploadConfig = new CloudUploadConfig();
            // Uploads are tagged with uploadtype "examkeeper" and given 15-second read and write
            // timeouts (15 * 1000 ms).
            uploadConfig.putRequestParams("uploadtype", "examkeeper");
            uploadConfig.setReadTimeOut(15 * 1000);
            uploadConfig.setWriteTimeOut(15 * 1000);
            CloudUploader.getInstance().upload(owner, uploadConfig, localFile, response -> {
                UploadResult result1 = new UploadResult();
                if (response instanceof Result) {
                    Result result = (Result) response;
                    if (result.getStatus() == 1) {
                        CloudDiskFile1 cloudDiskFile = (CloudDiskFile1) result.getData();
                        if (cloudDiskFile != null) {
                            result1.setStatus(1);
                            result1.setObjectIdStr(cloudDiskFile.getObjectId());
                        }
                    }
                }
                // A status still reading 0 here means nothing set it to 1, so it is rewritten to
                // 10002. No FaceInfo is attached and no face status update runs.
                if (result1.getStatus() == 0) {
                    result1.setStatus(10002);
                    mediatorLiveData.postValue(result1);
                    return;
                }
                result1.setFaceInfo(faceInfo);
                UploadResult faceData = result1;
                // The stored face record is updated always for type 3. For type 1 it is updated
                // only when upload was enabled and the file's collect state is 1. For example,
                // type 1 with openUpload 0 posts the result directly without an update.
                if ((collectType == 1 && faceInfo != null && faceInfo.getOpenUpload() == 1 && file.getCollectState() == 1) || collectType == 3) {
                    //更新人脸信息状态
                    mediatorLiveData.addSource(updateFaceStatus(faceData), new FaceStatusObserver(this, mediatorLiveData));
                } else {
                    mediatorLiveData.postValue(faceData);
                }
            });
            return mediatorLiveData;
        }

        /**
         * 更新人脸信息状态
         */
        private LiveData<UploadResult> updateFaceStatus(UploadResult result) {
            // Asks the repository to update the face record with the uploaded object id. The
            // status stays -1 unless the response succeeds with Result status 1; in that case the
            // id also becomes the collected object. The status is written into the FaceInfo and
            // the same UploadResult is posted. The FaceInfo must be non-null: it is the one
            // attached in uploadCollectFile, and every collectFace call from this class passes
            // one.
            final MutableLiveData<UploadResult> faceData = new MutableLiveData<>();
            FaceDataRepository.getInstance().updateFaceData(result.getObjectIdStr()).observe(owner, response -> {
                if (response.isLoading()) {
                } else {
                    FaceInfo faceInfo = result.getFaceInfo();
                    int status = -1;
                    if (response.isSuccess()) {
                        Result result2 = response.data;
                        if (result2 != null) {
                            if (result2.getStatus() == 1) {
                                status = 1;
                            }
                        }
                    }
                    if (status == 1) {
                        faceInfo.setCollectedObjectStr(result.getObjectIdStr());
                    }
                    faceInfo.setUpdateFaceStatus(status);
                    faceData.postValue(result);
                }
            });
            return faceData;
        }

        @Override
        public LiveData<UploadResult> upload(CollectFile file) {
            // This check runs first, so a destroyed handler answers 10003 even for liveness-only
            // collection.
            if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                MutableLiveData<UploadResult> res = new MutableLiveData<>();
                UploadResult result = new UploadResult();
                result.setStatus(10003);
                res.postValue(result);
                return res;
            }
            // Liveness-only collection skips the upload and reports status 1 without reading the
            // file, which may be null.
            if (collectType == 2) {//活体检测不用上传照片
                MutableLiveData<UploadResult> res = new MutableLiveData<>();
                UploadResult result = new UploadResult();
                result.setStatus(1);
                res.postValue(result);
                return res;
            }
            return uploadCollectFile(file);
        }
    }

}
