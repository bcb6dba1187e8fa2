/*
 * Wraps the exam server's face endpoints and a background download. Each endpoint call builds a
 * Retrofit service that returns LiveData. The download copies a face picture to a local path.
 * getLocalPath gives a stable file name for each remote path, which can be passed to download as
 * its target. The LiveData from download gets exactly one Result once the copy ends.
 */
package base.core.mobile.exam.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.exam.bean.FaceData;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.net.URL;

import app.core.lib.net.ApiResponse;
import app.core.mobile.common.ThreadPools;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The user's reference face for exam proctoring: where the server keeps it, and a copy of it on
 * the device.
 */
public class FaceDataRepository {

    /** The exam server's side of the reference face. */
    interface FaceDataApi {
        @GET("apis/face/getFaceData")
        LiveData<ApiResponse<DataModel<FaceData>>> getFaceData(@Query("puid") String puid);

        @GET("apis/face/updateFaceData")
        LiveData<ApiResponse<Result>> updateFaceData(@Query("puid") String puid, @Query("objectId") String objectId);
    }

    private static final FaceDataRepository INSTANCE = new FaceDataRepository();

    public static FaceDataRepository getInstance() {
        return INSTANCE;
    }

    /**
     * A new service is created on each call. The puid is passed in here, while updateFaceData
     * reads it from the current account.
     */
    public LiveData<ApiResponse<DataModel<FaceData>>> getFaceData(String puid) {
        return ApiClient.forBaseUrl("https://exam.example/").create(FaceDataApi.class).getFaceData(puid);
    }

    /** Makes the uploaded picture objectId the user's reference face; the result has status 1 on success. */
    public LiveData<ApiResponse<Result>> updateFaceData(String objectId) {
        return ApiClient.forBaseUrl("https://exam.example/").create(FaceDataApi.class)
                .updateFaceData(AccountManager.getInstance().getAccount().getPuid(), objectId);
    }

    /** Where the picture at remotePath is kept under rootPath. */
    public String getLocalPath(String rootPath, String remotePath) {
        // The name is the hex form of the path's String hash, so the same remotePath always maps
        // to the same file; a hash of 255 gives face/ff.jpg. A negative hash shows as eight hex
        // digits, and two paths with equal hashes share one file.
        return rootPath + File.separator + "face" + File.separator + Integer.toHexString(remotePath.hashCode()) + ".jpg";
    }

    /** Saves remotePath at localPath; the result has status 1 and the local path, or status 0. */
    public LiveData<Result<String>> download(final String remotePath, final String localPath) {
        final MutableLiveData<Result<String>> liveData = new MutableLiveData<>();
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Result<String> result = new Result<>();
                try {
                    // Connect and read timeouts are 30 s each. copyURLToFile creates missing
                    // parent folders and overwrites an existing file.
                    FileUtils.copyURLToFile(new URL(ApiUrls.forServer(remotePath)), new File(localPath), 30000, 30000);
                    result.setStatus(1);
                    result.setData(localPath);
                } catch (Exception e) {
                    result.setStatus(0);
                    result.setMessage(e.getMessage());
                }
                // postValue hands the value over to the main thread, so observers receive it
                // there.
                liveData.postValue(result);
            }
        });
        return liveData;
    }
}
