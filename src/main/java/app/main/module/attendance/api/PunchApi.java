package app.main.module.attendance.api;

import com.elnoren.mobile.wifi.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.wifi.apiresponse.CommonResponse;
import com.elnoren.mobile.wifi.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.wifi.apiresponse.PunchResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The attendance server; each request's address, with its signed query, comes from ClassUrlFactory.
 */
public interface PunchApi {

    @GET
    Call<AttendanceRulesResponse> queryRules(@Url String url);

    @GET
    Call<PunchRecordResponse> queryPunchRecords(@Url String url);

    @GET
    Call<CommonResponse> wifiPunch(@Url String url);

    @GET
    Call<PunchResponse> punch(@Url String url);
}
