/*
 * Uploads note images one at a time to a cloud disk service, keeping a FIFO queue of pending
 * images on a lazily created shared instance. addImages filters a batch, appends it to
 * pendingImages and starts uploadImage only when no upload is running. uploadImage prepares a
 * local file on a background thread, checkCrcAndUpload asks the server whether a file with that
 * CRC already exists, and uploadAfterCrcCheck either reuses the existing object or posts a
 * multipart upload. The handled success and failure branches clear uploading, delete any temporary
 * .jpg copy and start the next queued image, so the queue drains as a chain of callbacks. The
 * fields uploading and converted are shared by all of these steps.
 */
package app.album.upload;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.main.base.net.ApiClient;
import app.client.common.net.request.RequestConverter;
import app.note.upload.Base64FileWriter;
import app.core.mobile.callback.UploadListener;
import app.core.mobile.net.StreamUtils;
import app.net.request.ParamUtils;
import app.core.mobile.net.request.ProgressListener;
import app.core.mobile.net.request.ProgressRequestBody;
import app.core.mobile.net.api.RequestInterceptor;
import app.net.api.UploadApi;
import app.common.json.JsonParser;
import app.common.util.FileUtils2;
import app.common.util.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public class NoteImageUploader {
    /**
     * Used as a FIFO: new images go on the end and remove(0) takes the oldest.
     */
    public List<NoteImage> pendingImages;  //待上传图片列表
    /**
     * True from the moment uploadImage starts until an outcome is handled. addImages reads it so
     * that a second upload chain is never started while one is running.
     */
    public boolean uploading;
    public UploadListener listener;
    public static NoteImageUploader instance;
    /**
     * Set on the background thread when the prepared file had to be copied to a .jpg name. It is
     * read in onPostExecute and passed on as the delete flag, so only copies made here are removed
     * after upload.
     */
    public boolean converted;

    public NoteImageUploader() {
        this.pendingImages = new ArrayList();
        this.uploading = false;
        this.converted = false;
    }

    /**
     * Created on first call. After clear() nulls the field, the next call builds a fresh instance
     * with an empty queue.
     */
    public static NoteImageUploader getInstance() {
        if (instance == null) {
            instance = new NoteImageUploader();
        }
        return instance;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Wraps a single image in a list so that it takes the same filtering and queuing path as a
     * batch.
     */
    public void addImage(NoteImage image) {
        List<NoteImage> list = new ArrayList<NoteImage>();
        list.add(image);
        addImages(list);
    }

    public void addImages(List<NoteImage> images) {
        // Filtering may already fire listener callbacks: onImageInvalid for unusable images and
        // onUploadSuccess for images that already carry a URL.
        List<NoteImage> filteredImages = dedupeImages(images, listener);
        if(filteredImages != null && filteredImages.size() > 0){
            pendingImages.addAll(filteredImages);
            // While an upload is running, the new images only wait in the queue, because the
            // running chain pulls the next one when it finishes.
            if (uploading) {
                return;
            }
            if (!pendingImages.isEmpty()) {
                uploadImage(pendingImages.remove(0), listener);
            }
        }
    }

    private void uploadImage(final NoteImage image, final UploadListener listener) {
        // Set before the branch, so the image counts as in progress even on the immediate
        // already-uploaded path below.
        uploading = true;
        if (StringUtils2.isEmpty(image.getImgUrl())) {
            if(listener != null){
                listener.onStart(image);
            }
            // Reset for each image so that a copy flag left over from the previous image is not
            // reused.
            converted = false;
            new AsyncTask<Void, Void, File>() {
                @Override
                public File doInBackground(Void[] params) {
                    // Repeats the earlier checks on the worker thread; a null return is reported
                    // as an invalid image in onPostExecute.
                    if (!StringUtils2.isEmpty(image.getImgUrl())) {
                        return null;
                    }
                    String localPath = image.getLocalPath();
                    if (StringUtils2.isEmpty(localPath)) {
                        return null;
                    }
                    File file = new File(localPath);
                    if (!file.isFile()) {
                        return null;
                    }
                    File resizedFile;
                    // Images over 200 KB (204800 bytes) are compressed unless the original was
                    // requested. All other images go through prepareOriginalImage instead.
                    if (!image.isUploadOriginal() && file.length() > 204800L) {
                        String resized = Base64FileWriter.compressImage(localPath);
                        resizedFile = new File(resized);
                    } else {
                        String resized = Base64FileWriter.prepareOriginalImage(localPath);
                        resizedFile = new File(resized);
                    }
                    // Only the five listed extensions are kept as they are. Any other name is
                    // copied next to the file with ".jpg" appended, for example "IMG_1" becomes
                    // "IMG_1.jpg".
                    String lcName = resizedFile.getName().toLowerCase();
                    File result;
                    if (!lcName.endsWith(".jpg") && !lcName.endsWith(".png")  && !lcName.endsWith(".gif")
                            && !lcName.endsWith(".jpeg") && !lcName.endsWith(".bmp")) {
                        File convert = new File(resizedFile.getPath() + ".jpg");
                        result = convert;
                        // An existing copy is reused without setting converted, so that file is
                        // not deleted after the upload.
                        if (convert.isFile()) {
                            return result;
                        } else {
                            FileUtils2.copyFile(resizedFile, result);
                            converted = true;
                            // If the copy did not produce a file, null is returned and the image
                            // is reported as invalid.
                            return result.isFile()?result:null;
                        }
                    }
                    result = resizedFile;
                    return result;
                }

                @Override
                public void onPostExecute(File file) {
                    super.onPostExecute(file);
                    // No usable file was prepared: the image is reported invalid and the queue
                    // moves on without any network call.
                    if (file == null) {
                        uploading =false;
                        if(listener != null){
                            listener.onImageInvalid(image);
                        }
                        if (!pendingImages.isEmpty()) {
                            uploadImage(pendingImages.remove(0), listener);
                        }
                        return;
                    }
                    checkCrcAndUpload(image, file, converted, null, listener);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // The image gained a URL after it was queued, so it is reported as uploaded and the
            // next image starts at once.
            if(listener != null){
                listener.onUploadSuccess(image, image.getImgUrl());
            }
            uploading = false;
            if (!pendingImages.isEmpty()) {
                uploadImage(pendingImages.remove(0), listener);
            }

        }
    }

    /**
     * Sends the account puid and the file's CRC to checkFileCrc. The response body is parsed from
     * JSON into a FileCrcResponse. Only a successful response with a non-null body goes on to
     * uploadAfterCrcCheck. Any other response or a network failure deletes the temporary copy,
     * reports onUploadFailed and advances the queue.
     */
    private void checkCrcAndUpload(final NoteImage image, final File file, final boolean needDelete, Map<String, String> params, final UploadListener listener) {
        ApiClient.builder()
                .interceptors(new Interceptor[]{new RequestInterceptor()})
                .networkInterceptors(new Interceptor[]{new RequestInterceptor()})
                .converter(new RequestConverter<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse convert(ResponseBody body) throws IOException {
                        String result = body.string();
                        FileCrcResponse fileCrcResponse = JsonParser.getInstance().fromJson(result, FileCrcResponse.class);
                        return fileCrcResponse;
                    }
                })
                .baseUrl("https://disk.example/")
                .create(UploadApi.class)
                .checkFileCrc(AccountManager.getInstance().getAccount().getPuid(), readFileContent(file))
                .enqueue(new Callback<FileCrcResponse>() {
                    @Override
                    public void onResponse(Call<FileCrcResponse> call, Response<FileCrcResponse> response) {
                        if (response.isSuccessful() && response.body()!= null) {
                            uploadAfterCrcCheck(image, file, needDelete, null,
                                    response.body(), listener);
                        } else {
                            if (needDelete && file != null) {
                                file.delete();
                            }
                            uploading = false;
                            if(listener != null){
                                listener.onUploadFailed(image);
                            }
                            if (!pendingImages.isEmpty()) {
                                uploadImage(pendingImages.remove(0), listener);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FileCrcResponse> call, Throwable t) {
                        if (needDelete && file != null) {
                            file.delete();
                        }
                        uploading = false;
                        if(listener != null){
                            listener.onUploadFailed(image);
                        }
                        if (!pendingImages.isEmpty()) {
                            uploadImage(pendingImages.remove(0), listener);
                        }
                    }
                });


    }

    private void uploadAfterCrcCheck(final NoteImage image, final File file, final boolean deleteAfterUpload,
                                     Map<String, String> params, FileCrcResponse fileCrcResponse, final UploadListener listener) {
        // The server already holds this content, so no bytes are sent. onCrcExists builds the URL
        // from the existing object before the temporary file is deleted below, because the URL
        // needs the file's dimensions and length.
        if (fileCrcResponse.isExist()) {
            onCrcExists(fileCrcResponse, file, image, listener);
            if (deleteAfterUpload && file != null) {
                file.delete();
            }
            uploading = false;
            if (!pendingImages.isEmpty()) {
                uploadImage(pendingImages.remove(0), listener);
            }
            return;
        }
        Map<String, Object> formParams = new HashMap<String, Object>();
        ParamUtils.putParam(formParams, "puid", AccountManager.getInstance().getAccount().getPuid());
        // Progress values are cast from long to int, so they are exact only for sizes up to
        // Integer.MAX_VALUE bytes.
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long current, long total, boolean isprogress) {
                if (listener != null) {
                    listener.onUploadProgress(image, (int)current, (int)total);
                }
            }
        };
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(file, progressListener);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Callers in this class pass null for params, so the form normally holds only the file
        // part and puid.
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                builder.addFormDataPart(key, params.get(key));
            }
        }
        builder.addFormDataPart("file", file.getName(), progressRequestBody)
                .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
        // The read and write timeouts are set to Integer.MAX_VALUE so that a slow upload of a
        // large image is not cut off by a timeout.
        ApiClient.builder().interceptors(new Interceptor[]{new RequestInterceptor()}).readTimeout(Integer.MAX_VALUE).writeTimeout(Integer.MAX_VALUE)
                .baseUrl("https://disk.example/").create(UploadApi.class).uploadFile(builder.build()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && !StringUtils2.isEmpty(response.body())) {
                    // handleUploadResponse reports success or failure itself. The block after it
                    // only cleans up the temporary file and advances the queue. The file must
                    // still exist during that call, because its size is read there.
                    handleUploadResponse(response, file, image, listener);                                          {
                        if (deleteAfterUpload && file != null) {
                            file.delete();
                        }
                        uploading = false;
                        if (!pendingImages.isEmpty()) {
                            uploadImage(pendingImages.remove(0), listener);
                        }
                    }

                } else {
                    // A non-2xx status or an empty body counts as a failed upload.
                    if (deleteAfterUpload && file != null) {
                        file.delete();
                    }
                    uploading = false;
                    if(listener != null){
                        listener.onUploadFailed(image);
                    }
                    if (!pendingImages.isEmpty()) {
                        uploadImage(pendingImages.remove(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (deleteAfterUpload && file != null) {
                    file.delete();
                }
                uploading = false;
                if(listener != null){
                    listener.onUploadFailed(image);
                }
                if (!pendingImages.isEmpty()) {
                    uploadImage(pendingImages.remove(0), listener);
                }
            }
        });
    }

    /**
     * Reports success only when getResult() is true and the returned CloudDiskFile1 has a
     * non-empty objectId. The URL embeds the object id, the local image's width and height, and
     * the file length. For example, object "abc" with an 800x600 image of 120000 bytes gives
     * ".../abc.jpg?rw=800&rh=600&_fileSize=120000&_orientation=1". Any exception is swallowed and
     * reported through onUploadFailed. The Result built here is filled in but not passed on.
     */
    private void onCrcExists(FileCrcResponse response, File file, final NoteImage image, final UploadListener listener){
        try {

            Result<ArrayList<CloudDiskFile1>> result = new Result<>();
            result.setMessage(response.getMsg());
            result.setStatus(response.getResult() ? 1:0);
            boolean exist = response.getResult();

            if (exist) {
                CloudDiskFile1 cloudDiskFile = response.getData();
                if(cloudDiskFile != null){
                    String objectId = cloudDiskFile.getObjectId();
                    if (!TextUtils.isEmpty(objectId)) {
                        int[] sizes = Base64FileWriter.getImageSize(file.getPath());
                        int width = sizes[0], height = sizes[1];
                        String url = String.format("http://img.example/star3/origin/%s.jpg?rw=%d&rh=%d&_fileSize=%d&_orientation=1", objectId, width, height, file.length());
                        if (listener != null) {
                            listener.onUploadSuccess(image, url);
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
        if (listener != null) {
            listener.onUploadFailed(image);
        }
    }

    /**
     * Parses the upload reply JSON. Only "result": true together with a non-empty data.objectId
     * yields a URL. A JSON parse error or a missing "data" object is reported as a failure, but
     * other exceptions are not caught here.
     */
    private void handleUploadResponse(Response<String> response, File file, final NoteImage image, final UploadListener l){
        try {
            JSONObject jsonObject = new JSONObject(response.body());
            Result<ArrayList<CloudDiskFile1>> result = new Result<>();

            boolean succeed = jsonObject.optBoolean("result");
            result.setMessage(jsonObject.optString("msg"));
            result.setStatus(succeed ? 1:0);
            if (succeed) {
                JSONObject data = jsonObject.optJSONObject("data");
                CloudDiskFile1 cloudDiskFile = data == null ? null : JsonParser.getInstance().fromJson(data.toString(), CloudDiskFile1.class);
                if(cloudDiskFile != null){
                    String objectId = cloudDiskFile.getObjectId();
                    if (!TextUtils.isEmpty(objectId)) {
                        int[] sizes = Base64FileWriter.getImageSize(file.getPath());
                        int width = sizes[0], height = sizes[1];
                        String url = String.format("http://img.example/star3/origin/%s.jpg?rw=%d&rh=%d&_fileSize=%d&_orientation=1", objectId, width, height, file.length());
                        if(l != null){
                            l.onUploadSuccess(image, url);
                        }
                        return;
                    }
                }
            }
        } catch (JSONException e) {

        }
        if(l != null){
            l.onUploadFailed(image);
        }
    }

    /**
     * Computes the CRC of the whole file with StreamUtils. Any exception, or a blank result,
     * yields the empty string.
     */
    private String readFileContent(File file) {
        String content = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            content = StreamUtils.getCrc(fileInputStream);
            fileInputStream.close();
        } catch (Exception e) {
        }
        return StringUtils2.isBlank(content) ? "" : content;
    }

    /**
     * Works on a copy of the batch. The first pass drops images rejected by checkImage and those
     * matching a queued image, where a match means the same local path and the same
     * upload-original flag. The second pass removes later duplicates inside the batch and keeps
     * the first occurrence. For example, [A, B, A2], where A2 has A's path and flag, becomes [A,
     * B]. The same path with a different original flag is kept, because it produces a different
     * file.
     */
    private List<NoteImage> dedupeImages(List<NoteImage> images, UploadListener listener) {
        List<NoteImage> result = new ArrayList<>();
        result.clear();
        result.addAll(images);
        // drop invalid images and those already waiting in the queue
        for (int i = 0; i < result.size(); i++) {
            NoteImage topicImage = result.get(i);
            if (checkImage(topicImage, listener) <= 0) {
                result.remove(topicImage);
                // Stepping i back after a removal makes the loop revisit the element that shifted
                // into this index.
                i--;
            } else {
                if (!pendingImages.isEmpty()) {
                    for (int j = 0; j < pendingImages.size(); j++) {
                        NoteImage pendingImage = pendingImages.get(j);
                        if (StringUtils2.isEqual(topicImage.getLocalPath(), pendingImage.getLocalPath())
                                && topicImage.isUploadOriginal() == pendingImage.isUploadOriginal()) {
                            result.remove(topicImage);
                            i--;
                            break;
                        }
                    }
                }
            }
        }
        // drop duplicates within the new batch
        for (int k = 0; k < result.size() - 1; k++) {
            TopicImage topicImage = result.get(k);
            // Scanning n downward from the end means that removing index n does not shift any
            // element the inner loop has yet to visit.
            for (int n = result.size() - 1; n > k; n--) {
                if (k != n) {
                    TopicImage topicImage2 = result.get(n);
                    if ((topicImage2).getLocalPath().equals(topicImage.getLocalPath())
                            && topicImage2.isUploadOriginal() == topicImage.isUploadOriginal()) {
                        result.remove(n);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns -1 for a null image, an empty local path or a path that is not a regular file, each
     * reported through onImageInvalid. It returns 0 for an image that already has a URL, reported
     * as uploaded. It returns 1 when the image still needs uploading. Callers keep only results
     * above zero.
     */
    private int checkImage(NoteImage image, UploadListener listener) {
        if (image == null) {
            if(listener != null){
                listener.onImageInvalid(image);
            }
            return -1;
        }
        if (!StringUtils2.isEmpty(image.getImgUrl())) {
            if(listener != null){
                listener.onUploadSuccess(image, image.getImgUrl());
            }
            return 0;
        }
        String localPath = image.getLocalPath();
        if (StringUtils2.isEmpty(localPath)) {
            if(listener != null){
                listener.onImageInvalid(image);
            }
            return -1;
        } else if (!new File(localPath).isFile()) {
            if(listener != null){
                listener.onImageInvalid(image);
            }
            return -1;
        }
        return 1;
    }

    /**
     * Drops the listener, the queue and the shared instance. An upload already in flight still
     * calls the listener captured when it started, then finds the emptied queue and stops.
     */
    public void clear(){
        setListener(null);
        pendingImages.clear();
        instance = null;
    }

}
