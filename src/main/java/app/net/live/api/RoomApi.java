package app.net.live.api;

import android.arch.lifecycle.LiveData;

import app.core.lib.net.ApiResponse;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The course server's side of live class rooms.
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
}
