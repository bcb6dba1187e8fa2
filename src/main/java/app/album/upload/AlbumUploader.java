/*
 * Uploads album pictures one at a time through a single shared queue: addItems filters the input
 * and appends items alongside a parallel list of callbacks, and processItem always takes the head
 * of both lists. Each local picture is prepared on a background thread, either compressed or kept
 * as the original and copied to a .jpg name when its extension is not an image one. Its checksum
 * is then sent to the server, which either returns an existing object id or leads to a multipart
 * upload of the file. Every end branch clears uploading and starts the next pending item, so the
 * flag and both pending lists must stay in step. Results reach callers only through
 * UploadCallback, which gets a built image URL, onInvalid or onError.
 */
package app.album.upload;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;

import app.main.base.net.ApiClient;
import app.client.common.net.request.RequestConverter;
import app.note.upload.Base64FileWriter;
import app.net.request.ParamUtils;
import app.core.mobile.net.request.ProgressListener;
import app.core.mobile.net.request.ProgressRequestBody;
import app.core.mobile.net.api.RequestInterceptor;
import app.net.api.UploadApi;
import app.core.mobile.net.StreamUtils;
import app.common.json.JsonParser;
import app.common.util.FileUtils2;
import app.common.util.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlbumUploader {

    /**
     * Shared instance, created on the first call to getInstance.
     */
    public static AlbumUploader instance;

    /**
     * Items waiting to be processed. Every start takes index 0 here and in pendingCallbacks, so
     * the two lists must always have the same length.
     */
    public List<AlbumItem> pending = new ArrayList<>();
    // the callback each pending item was queued with, in the same order
    public List<UploadCallback> pendingCallbacks = new ArrayList<>();
    /**
     * True from the start of processItem until the current item reaches an end branch. addItems
     * only starts a chain while it is false.
     */
    public boolean uploading = false;
    // set when a ".jpg" copy of the source file was created and must be deleted after upload
    public boolean converted = false;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static AlbumUploader getInstance() {
        if (null == instance) {
            instance = new AlbumUploader();
        }
        return instance;
    }

    /**
     * Queues the filtered items and starts processing only when no upload is in flight; otherwise
     * the running chain picks them up, with this callback, when the current item finishes.
     */
    public void addItems(List<AlbumItem> items, UploadCallback callback) {
        // filterItems may already call onSuccess or onInvalid for items it drops, so a caller can
        // get results even when nothing is queued.
        List<AlbumItem> added = filterItems(items, callback);
        if (null == added || added.size() <= 0) {
            return;
        }
        pending.addAll(added);
        // Adds one callback entry per added item, which keeps the lists aligned for the paired
        // remove(0) calls below.
        pendingCallbacks.addAll(Collections.nCopies(added.size(), callback));
        if (uploading) return;

        // Starts the chain with the first waiting item. Later items are started from the end
        // branches of the item before them.
        if (!pending.isEmpty()) {
            processItem(pending.remove(0), pendingCallbacks.remove(0));
        }
    }

    // keeps only local files that still need uploading and are not already queued or duplicated
    private List<AlbumItem> filterItems(List<AlbumItem> list, UploadCallback callback) {
        // Works on a copy, so removals never change the caller's list.
        List<AlbumItem> items = new ArrayList<AlbumItem>();
        items.clear();
        items.addAll(list);
        // m is decremented after each removal so that the element shifted into slot m is checked
        // next. For example, if a is removed from [a,b,c] at m=0, m becomes -1, the loop raises it
        // to 0, and b is checked.
        for (int m = 0; m < items.size(); m++) {
            AlbumItem item = items.get(m);
            // A result of -1 or 0 means the item is not uploaded; checkItem has already reported
            // it to the callback.
            if (0 >= checkItem(item, callback)) {
                items.remove(item);
                m--;
            } else {
                // An item whose media path and original flag both match an already pending item is
                // dropped without any callback.
                if (!pending.isEmpty()) {
                    boolean same = false;
                    for (int p = 0; p < pending.size(); p++) {
                        AlbumItem pItem = pending.get(p);
                        if (StringUtils2.isEqual(item.getMediaPath(), pItem.getMediaPath())
                                && item.isUploadOriginal() == pItem.isUploadOriginal()) {
                            same = true;
                            break;
                        }
                    }
                    if (same) {
                        items.remove(item);
                        m--;
                    }
                }
            }
        }

        // Removes duplicates within the new batch and keeps the first occurrence. The inner loop
        // walks backwards, so removing index j never shifts an index it still has to visit. For
        // example, paths [x,y,x] with equal flags: i=0, j=2 matches and is removed, leaving [x,y].
        for (int i = 0; i < items.size() - 1; i++) {
            AlbumItem iItem = items.get(i);
            for (int j = items.size() - 1; j > i; j--) {
                if (i != j) {
                    AlbumItem jItem = items.get(j);
                    if (jItem.getMediaPath().equals(iItem.getMediaPath())
                            && jItem.isUploadOriginal() == iItem.isUploadOriginal()) {
                        items.remove(j);
                    }
                }
            }
        }
        return items;
    }

    private void processItem(AlbumItem item, UploadCallback callback) {
        // Set first, so that an addItems call during this item only queues.
        uploading = true;

        // An item already on the server with a URL is reported at once, and the queue moves on
        // without any network call.
        if (item.isFromServer() && !StringUtils2.isEmpty(item.getMediaUrl())) {
            if (null != callback) {
                callback.onSuccess(item, item.getMediaUrl());
            }
            uploading = false;
            if (!pending.isEmpty()) {
                processItem(pending.remove(0), pendingCallbacks.remove(0));
            }
            return;
        }

        if (null != callback) {
            callback.onStart(item);
        }
        // Reset for each item. The background task sets it when it makes a .jpg copy, and its
        // value in onPostExecute decides whether the prepared file is deleted afterwards.
        converted = false;
        // Preparation runs on the thread pool executor. Only one item is in flight at a time,
        // because the next one is started from this item's end branches.
        new AsyncTask<Void, Void, File>() {
            @Override
            public File doInBackground(Void... voids) {
                File file = null;
                // Only pictures are handled. Any other media type returns null and ends as
                // onInvalid.
                if (item.getMediaType() != AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                    return file;
                }
                // An item from the server, or one that already has a URL, falls through to the
                // final return of null.
                if (!item.isFromServer() && StringUtils2.isEmpty(item.getMediaUrl())) {
                    String mediaPath = item.getMediaPath();
                    if (StringUtils2.isEmpty(mediaPath)) {
                        return file;
                    }

                    File source = new File(mediaPath);
                    if (!source.isFile()) {
                        return file;
                    }
                    // Files larger than 200 KB (204800 bytes) go through the compressed path
                    // unless the original was requested. A 300 KB photo without the original flag
                    // therefore uses compressImage.
                    if (!item.isUploadOriginal() && source.length() > 200 * 1024) {
                        file = new File(Base64FileWriter.compressImage(mediaPath));
                    } else {
                        file = new File(Base64FileWriter.prepareOriginalImage(mediaPath));
                    }
                    // Only the file name is checked, in lower case, so names such as IMG.PNG also
                    // count as images.
                    String filePath = file.getName().toLowerCase();
                    if (!filePath.endsWith(".jpg")
                            && !filePath.endsWith(".png")
                            && !filePath.endsWith(".gif")
                            && !filePath.endsWith(".jpeg")
                            && !filePath.endsWith(".bmp")) {
                        // A name without a known image extension gets a sibling with .jpg
                        // appended. For example, a file named img_1 becomes img_1.jpg.
                        File pictureFile = new File(file.getPath() + ".jpg");
                        // An existing copy is reused without setting converted, so that file is
                        // not deleted after the upload.
                        if (!pictureFile.isFile()) {
                            FileUtils2.copyFile(file, pictureFile);
                            converted = true;
                            // If the copy still does not exist after copying, null ends the item
                            // as onInvalid.
                            if (!pictureFile.isFile()) {
                                return null;
                            }
                        }
                        file = pictureFile;
                    }
                    return file;
                }

                return file;
            }

            @Override
            public void onPostExecute(File file) {
                super.onPostExecute(file);

                // Null means the item could not be prepared. It is reported as invalid and the
                // next pending item starts.
                if (null == file) {
                    uploading = false;
                    if (null != callback) {
                        callback.onInvalid(item);
                    }
                    if (!pending.isEmpty()) {
                        processItem(pending.remove(0), pendingCallbacks.remove(0));
                    }
                    return;
                }

                // The converted flag becomes the compressed argument, so later deletes remove only
                // a .jpg copy made in the background step.
                checkCrc(item, file, converted, null, callback);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // returns -1 for an invalid item, 0 for an item already on the server, 1 for a local file to upload
    private int checkItem(AlbumItem item, UploadCallback callback) {
        if (null == item) {
            if (null != callback) {
                callback.onInvalid(item);
            }
            return -1;
        }
        // Either condition alone counts the item as already uploaded. onSuccess then receives
        // whatever getMediaUrl returns.
        if (item.isFromServer() || !StringUtils2.isEmpty(item.getMediaUrl())) {
            if (null != callback) {
                callback.onSuccess(item, item.getMediaUrl());
            }
            return 0;
        }

        String mediaPath = item.getMediaPath();
        if (StringUtils2.isEmpty(mediaPath)) {
            if (null != callback) {
                callback.onInvalid(item);
            }
            return -1;
        }
        // The path must name an existing regular file; a directory or a missing path is invalid.
        if (!new File(mediaPath).isFile()) {
            if (null != callback) {
                callback.onInvalid(item);
            }
            return -1;
        }
        return 1;
    }

    /**
     * Asks the server whether identical content is already stored, keyed by the user puid and the
     * file's checksum. A response that fails or has an empty body ends the item with
     * onError.
     */
    private void checkCrc(AlbumItem item, File file, boolean compressed, Map<String, String> params, UploadCallback callback) {
        // Builds a new client for each call, with RequestInterceptor as both an application and a
        // network interceptor. The converter parses the response body text from JSON into
        // FileCrcResponse.
        ApiClient.builder().interceptors(new RequestInterceptor()).networkInterceptors(new RequestInterceptor()).converter(new RequestConverter<FileCrcResponse>() {
            @Override
            public FileCrcResponse convert(ResponseBody body) throws IOException {
                String content = body.string();
                return JsonParser.getInstance().fromJson(content, FileCrcResponse.class);
            }
        }).baseUrl("https://disk.example/").create(UploadApi.class).checkFileCrc(AccountManager.getInstance().getAccount().getPuid(),
                readFileContent(file)).enqueue(new Callback<FileCrcResponse>() {
            @Override
            public void onResponse(Call<FileCrcResponse> call, Response<FileCrcResponse> response) {
                // Only a successful response with a parsed body moves on to uploadFile. params is
                // passed as null, so no extra form fields follow.
                if (response.isSuccessful() && null != response.body()) {
                    uploadFile(item, file, compressed, null, response.body(), callback);
                } else {
                    // Error end: delete this item's .jpg copy if it made one, clear the flag,
                    // report onError, then continue the queue.
                    if (compressed && null != file) file.delete();
                    uploading = false;
                    if (null != callback) {
                        callback.onError(item);
                    }
                    if (!pending.isEmpty()) {
                        processItem(pending.remove(0), pendingCallbacks.remove(0));
                    }
                }
            }

            @Override
            public void onFailure(Call<FileCrcResponse> call, Throwable t) {
                // A network failure takes the same end path as an unsuccessful response.
                if (compressed && null != file) file.delete();
                uploading = false;
                if (null != callback) {
                    callback.onError(item);
                }
                if (!pending.isEmpty()) {
                    processItem(pending.remove(0), pendingCallbacks.remove(0));
                }
            }
        });
    }

    private void uploadFile(AlbumItem item, File file, boolean compressed, Map<String, String> params, FileCrcResponse crcResponse, UploadCallback callback) {
        // When the server already holds content with this checksum, nothing is uploaded, and
        // handleCrcResponse reports the result from the stored object id.
        if (crcResponse.isExist()) {
            handleCrcResponse(crcResponse, file, item, callback);
            if (compressed && null != file) file.delete();
            uploading = false;
            if (!pending.isEmpty()) {
                processItem(pending.remove(0), pendingCallbacks.remove(0));
            }
            return;
        }
        final Map<String, String> pmap = new HashMap<>();
        ParamUtils.putParam(pmap, "puid", com.elnoren.study.account.AccountManager.getInstance().getAccount().getPuid());
        ProgressRequestBody fileRequestBody;
        // Forwards the request body's progress to onProgress, casting current and total to int.
        fileRequestBody = new ProgressRequestBody(file, new ProgressListener() {
            @Override
            public void onProgress(long current, long total, boolean done) {
                if (null != callback) {
                    callback.onProgress(item, (int) current, (int) total);
                }
            }
        });
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Extra params become form fields ahead of the file part. The only caller passes null, so
        // this loop is skipped.
        if (null != params && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                builder.addFormDataPart(key, params.get(key));
            }
        }
        // The file part uses the prepared file's name, so a converted picture is sent under its
        // .jpg name. puid is added as its own form field.
        builder.addFormDataPart("file", file.getName(), fileRequestBody).addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
        // Connect and read timeouts are set to Integer.MAX_VALUE. This client registers
        // RequestInterceptor only as an application interceptor.
        ApiClient.builder().interceptors(new RequestInterceptor()).connectTimeout(Integer.MAX_VALUE).readTimeout(Integer.MAX_VALUE).baseUrl("https://disk.example/").create(UploadApi.class).uploadFile(builder.build()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A successful, non-empty body goes to parseUploadResponse, which itself ends the
                // item in onSuccess or onError.
                if (response.isSuccessful() && !StringUtils2.isEmpty(response.body())) {
                    parseUploadResponse(response, file, item, callback);
                    // Cleanup and the next item only run after the callback has fired, in both the
                    // success and the error branch.
                    if (compressed && null != file) file.delete();
                    uploading = false;
                    if (!pending.isEmpty()) {
                        processItem(pending.remove(0), pendingCallbacks.remove(0));
                    }
                } else {
                    if (compressed && null != file) file.delete();
                    uploading = false;
                    if (null != callback) {
                        callback.onError(item);
                    }
                    if (!pending.isEmpty()) {
                        processItem(pending.remove(0), pendingCallbacks.remove(0));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (compressed && null != file) file.delete();
                uploading = false;
                if (null != callback) {
                    callback.onError(item);
                }
                if (!pending.isEmpty()) {
                    processItem(pending.remove(0), pendingCallbacks.remove(0));
                }
            }
        });
    }

    /**
     * Returns the checksum string from StreamUtils.getCrc. If reading throws or the result is
     * blank, it returns an empty string, which checkCrc still sends as the checksum.
     */
    private String readFileContent(File file) {
        String content = "";
        try {
            FileInputStream fis = new FileInputStream(file);
            content = StreamUtils.getCrc(fis);
            fis.close();
        } catch (Exception ignored) {

        }
        return StringUtils2.isBlank(content) ? "" : content;
    }

    /**
     * Builds a Result from the message and status. It reports a URL only when getResult is true
     * and data has a non-empty object id; any other case, or any exception, ends in onError.
     */
    private void handleCrcResponse(FileCrcResponse crcResponse, File file, AlbumItem item, UploadCallback callback) {
        try {
            Result result = new Result();
            result.setMessage(crcResponse.getMsg());
            result.setStatus(crcResponse.getResult() ? 1 : 0);
            if (crcResponse.getResult()) {
                CloudDiskFile1 cloudDiskFile = crcResponse.getData();
                if (null != cloudDiskFile) {
                    String objectId = cloudDiskFile.getObjectId();
                    if (!TextUtils.isEmpty(objectId)) {
                        int[] size = Base64FileWriter.getImageSize(file.getPath());
                        int width = size[0];
                        int height = size[1];
                        // Width and height come from the local prepared file, and _fileSize is its
                        // length. For example, an 800x600 file of 90000 bytes gives
                        // rw=800&rh=600&_fileSize=90000.
                        String url = String.format("http://img.example/star3/origin/%s.jpg?rw=%d&rh=%d&_fileSize=%d&_orientation=1", objectId, width, height, file.length());
                        if (null != callback) {
                            callback.onSuccess(item, url);
                        }
                        return;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        if (null != callback) {
            callback.onError(item);
        }
    }

    private void parseUploadResponse(Response<String> response, File file, AlbumItem item, UploadCallback callback) {
        try {
            JSONObject object = new JSONObject(response.body());
            Result result = new Result();
            // optBoolean returns false when "result" is missing or not a boolean, so such a body
            // ends in onError.
            boolean res = object.optBoolean("result");
            result.setMessage(object.optString("msg"));
            result.setStatus(res ? 1 : 0);
            if (res) {
                // If "data" is missing, jo is null and no file is parsed, so the item ends in
                // onError.
                JSONObject jo = object.optJSONObject("data");
                CloudDiskFile1 cloudDiskFile = null == jo ? null
                        : JsonParser.getInstance().fromJson(jo.toString(), CloudDiskFile1.class);
                if (null != cloudDiskFile) {
                    String objectId = cloudDiskFile.getObjectId();
                    if (!TextUtils.isEmpty(objectId)) {
                        // Builds the same URL form as handleCrcResponse from the new object id and
                        // the size of the local file.
                        int[] size = Base64FileWriter.getImageSize(file.getPath());
                        int width = size[0];
                        int height = size[1];
                        String url = String.format("http://img.example/star3/origin/%s.jpg?rw=%d&rh=%d&_fileSize=%d&_orientation=1", objectId, width, height, file.length());
                        if (null != callback) {
                            callback.onSuccess(item, url);
                        }
                        return;
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        if (null != callback) {
            callback.onError(item);
        }
    }

    /**
     * onStart fires only for items that reach the local preparation step. Each processed item then
     * gets exactly one of onSuccess, onInvalid or onError; duplicates dropped by filterItems get
     * none.
     */
    public interface UploadCallback {
        void onStart(AlbumItem item);

        void onProgress(AlbumItem item, long current, long total);

        /**
         * url is either the item's existing media URL or one built from a server object id.
         */
        void onSuccess(AlbumItem item, String url);

        void onInvalid(AlbumItem item);

        void onError(AlbumItem item);
    }

}
