package app.main.module.attendance.api;

import com.elnoren.mobile.wifi.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.wifi.apiresponse.CommonResponse;
import com.elnoren.mobile.wifi.apiresponse.DailyStatisticsResponse;
import com.elnoren.mobile.wifi.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.wifi.apiresponse.PunchResponse;
import com.elnoren.mobile.wifi.apiresponse.StatisticsListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The attendance server; each punch request's address, with its signed query, comes from
 * ClassUrlFactory. The statistics are asked for by day (yyyy-MM-dd) and department.
 */
public interface PunchApi {

    String HOST = "https://attendance.service.example";

    @GET
    Call<AttendanceRulesResponse> queryRules(@Url String url);

    @GET
    Call<PunchRecordResponse> queryPunchRecords(@Url String url);

    @GET
    Call<CommonResponse> wifiPunch(@Url String url);

    @GET
    Call<PunchResponse> punch(@Url String url);

    @GET("attendance/statistics/daily")
    Call<DailyStatisticsResponse> queryDailyStatistics(@Query("datetime") String date, @Query("deptId") int deptId);

    /** The entries of a kind: leave 1, go out 2, overtime 3, late 4, leave early 5, not punched 6. */
    @GET("attendance/statistics/list")
    Call<StatisticsListResponse> queryStatisticsList(@Query("type") int type, @Query("datetime") String date,
                                                     @Query("deptId") int deptId);
}
