/*
 * Builds a multipart form from the config's parameters, the account's puid and the file. It sends
 * the form through an ApiClient made for this call with the disk base URL. Success and failure
 * both go through parse and then deliver. parse turns the body into a Result that keeps the raw
 * text. deliver moves to the main thread and checks the owner's lifecycle there. The single shared
 * instance holds only the Handler.
 */
package base.core.mobile.cloud.upload;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.upload.CloudUploadConfig;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import app.common.json.JsonParser;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;
import app.net.api.UploadApi;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads a file to the cloud disk with the config's request parameters and timeouts. The
 * observer gets a {@link Result} on the main thread: status 1 with the stored {@link CloudDiskFile1},
 * or status 0; nothing once the owner is destroyed.
 */
public class CloudUploader {

    private static final CloudUploader INSTANCE = new CloudUploader();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static CloudUploader getInstance() {
        return INSTANCE;
    }

    public void upload(final LifecycleOwner owner, CloudUploadConfig config, File file, final Observer<Object> observer) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Config parameters go in first, followed by the puid and the file part.
        for (Map.Entry<String, String> param : config.getParams().entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        body.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
        // The file is streamed as raw bytes, with its own name as the part's filename.
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        ApiClient client = ApiClient.builder().baseUrl(ApiUrls.DISK);
        // Each timeout is applied only when it is positive; 0 or less keeps the client's default.
        // The long values are cast to int.
        if (config.getConnectTimeOut() > 0) {
            client.connectTimeout((int) config.getConnectTimeOut());
        }
        if (config.getReadTimeOut() > 0) {
            client.readTimeout((int) config.getReadTimeOut());
        }
        if (config.getWriteTimeOut() > 0) {
            client.writeTimeout((int) config.getWriteTimeOut());
        }
        client.create(UploadApi.class).uploadFile(body.build()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An unsuccessful HTTP status is treated like a missing body, so error bodies are
                // never parsed.
                deliver(owner, observer, parse(response.isSuccessful() ? response.body() : null));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                deliver(owner, observer, parse(null));
            }
        });
    }

    /** Reads {"result":true,"msg":"...","data":{...}}; status 0 for anything else. */
    private Result<CloudDiskFile1> parse(String answer) {
        Result<CloudDiskFile1> result = new Result<>();
        // The raw text is stored before parsing, so callers can inspect the answer even when the
        // status is 0.
        result.setRawData(answer);
        try {
            JSONObject object = new JSONObject(answer);
            result.setMessage(object.optString("msg"));
            JSONObject data = object.optJSONObject("data");
            // Status 1 needs both a true result flag and a data object. For example,
            // {"result":true,"msg":"ok"} without data keeps the message, but the status is not set
            // here.
            if (object.optBoolean("result") && data != null) {
                result.setData(JsonParser.getInstance().fromJson(data.toString(), CloudDiskFile1.class));
                result.setStatus(1);
            }
        } catch (Exception e) {
            // A null answer, malformed JSON or data that can't be mapped lands here; by then the
            // message may already be set.
            result.setStatus(0);
        }
        return result;
    }

    private void deliver(final LifecycleOwner owner, final Observer<Object> observer, final Result<CloudDiskFile1> result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked at delivery time on the main thread, not when the call ends, so a screen
                // destroyed in between gets nothing.
                if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    observer.onChanged(result);
                }
            }
        });
    }
}
