/*
 * Retrofit endpoints on paths relative to the instance's base URL. checkFileCrc sends only puid
 * and crc, without the _token that getCrcCheckUrl adds, and uploadFile posts the prepared
 * multipart body as given.
 */
package app.net.api;

import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The cloud disk's upload service: asks whether a file of the same checksum is stored already,
 * and uploads a file as multipart form data.
 */
public interface UploadApi {

    @GET("upload/crc")
    Call<FileCrcResponse> checkFileCrc(@Query("puid") String puid, @Query("crc") String crc);

    @POST("upload")
    Call<String> uploadFile(@Body MultipartBody body);
}
