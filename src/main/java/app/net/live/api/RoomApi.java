/*
 * Declares Retrofit endpoints on relative paths, so the host is the base URL of the Retrofit
 * instance that creates this interface. The four query endpoints return LiveData of
 * ApiResponse<String>, which needs a call adapter able to produce LiveData and leaves the body as
 * text for the caller to parse. getLiveStatus, getLiveInfo and reportWatching all name a live by
 * the same streamName and vdoid pair. Each value goes in as a query parameter, and Retrofit omits
 * a String query parameter passed as null.
 */
package app.net.live.api;

import android.arch.lifecycle.LiveData;

import app.core.lib.net.ApiResponse;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The course server's and the live platform's side of live class rooms.
 */
public interface RoomApi {

    /**
     * The room of a course's live class; the answer is {"status":true,"data":{room}} or
     * {"status":false,"msg":..., "data": a page to show instead}. sign signs the other values.
     */
    @GET("live/room/info")
    LiveData<ApiResponse<String>> fetchRoomInfo(@Query("courseId") String courseId, @Query("chapterId") String chapterId,
                                                @Query("roomId") String roomId, @Query("puid") String puid,
                                                @Query("fid") String fid, @Query("liveId") String liveId,
                                                @Query("time") String time, @Query("version") String version,
                                                @Query("playType") int playType, @Query("sign") String sign);

    /** Whether the live is on: {"livestatus":"0" not started, "1" on, "3" paused, "4" ended}. */
    @GET("live/status")
    LiveData<ApiResponse<String>> getLiveStatus(@Query("streamName") String streamName, @Query("vdoid") String vdoid);

    /** The live's record: {"data":{"description": its live params as JSON text}}. */
    @GET("live/info")
    LiveData<ApiResponse<String>> getLiveInfo(@Query("streamName") String streamName, @Query("vdoid") String vdoid);

    /** The heartbeat of a viewer; first is "0" on the first report of a session, else "1". */
    @GET("live/watching")
    LiveData<ApiResponse<String>> reportWatching(@Query("streamName") String streamName, @Query("vdoid") String vdoid,
                                                 @Query("puid") String puid, @Query("pic") String pic,
                                                 @Query("name") String name, @Query("first") String first,
                                                 @Query("courseId") String courseId, @Query("funconfig") String funconfig);

    @GET
    Call<ResponseBody> get(@Url String url);
}
