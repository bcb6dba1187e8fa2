/*
 * Declares the Retrofit endpoints for home-page recommendations, banners, invite codes, site type
 * and recommendation statistics. Most methods return LiveData wrapping ApiResponse, so the
 * Retrofit instance that creates this interface needs a call adapter that produces that type. The
 * few that return Call leave it to the caller to enqueue or execute the request. Relative paths
 * resolve against whatever base URL that instance was built with, so each method must be paired
 * with the host that serves it. Three methods share the verifyIncode.jspx endpoint and differ only
 * in the query parameters they send.
 */
package app.home.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.home.homepage.bean.BannerBean;
import com.elnoren.mobile.study.home.homepage.bean.MicroConfig;
import com.elnoren.mobile.study.home.homepage.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.homepage.bean.RecommendCount;
import com.elnoren.mobile.study.home.homepage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.UninterestResponse;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;

import app.core.lib.net.ApiResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface HomeApi {
    /**
     * Interface fields are implicitly public static final, so these host constants can be read as
     * HomeApi.homeBaseUrl without an instance; none of the shown methods reads them itself.
     */
    String homeBaseUrl = "https://home.campus-app.example/";
    String relatedBaseUrl = "https://related.library-search.example/";
    String recBaseUrl = "http://rec.campus-app.example/";
    String commendBaseUrl = "https://commend.campus-app.example/";
    String manageBaseUrl = "https://manage.campus-app.example";
    String rec2BaseUrl = "https://rec2.campus-app.example/";
    String dataBaseUrl = "https://data.campus-analytics.example/";
//=================================LiveData API=====================================================
/**
 * 获取首页推荐数据
 * @param uid 用户id
 * @param page 页码
 */

    @GET("api/v1/recommend/home")
    LiveData<ApiResponse<RecommendResponse>> getHomeRecommend(@Query("uid") String uid,
                                                              @Query("page") int page,
                                                              @Query("refresh") int refresh,
                                                              @Query("source") String source,
                                                              @Query("timestamp") long timestamp,
                                                              @Query("index") int index,
                                                              @Query("sn") String sn);
    /**
     * 用户删除不感兴趣的内容
     */

    @GET("api/v1/recommend/disinterest")
    LiveData<ApiResponse<UninterestResponse>> disinterestRecommend(@Query("uid") String uid,
                                                                   @Query("type") int type,
                                                                   @Query("id") String id,
                                                                   @Query("sn") String sn);


    /**
     * 获取集团邀请码
     * @param isDelete 是否删除
     */

    @GET("apis/right/getHomeConfigByUid.jspx")
    LiveData<ApiResponse<TData<InviteCodeData>>> getInviteConfig(@Query("isDelete") int isDelete);


    /**
     * 验证邀请码
     * @param inviteCode 邀请码
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<ApiResponse<InviteCodeResult>> verifyInviteCodeByFunc(@Query("invitecode") String inviteCode,
                                                                   @Query("func") String func);


    /**
     * 用户删除不感兴趣的内容
     * @param subjectId 不感兴趣的内容key
     * @param uid 用户id
     */

    @GET("api/subject/recommend/disinterest/{resourceKey}")
    LiveData<ApiResponse<Result>> disinterestSubject(@Path("resourceKey") String subjectId,
                                                     @Query("uid") String uid,
                                                     @Query("type") String type);



    /**
     * 获取随机推荐
     */

    @GET("apis/commend/randCommend")
    LiveData<ApiResponse<TData<RecommendData>>> getRandCommend(@QueryMap Map<String,String> map);
/**
     * 获取广告推荐
     */

    @GET("apis/data/getAdsRecommend")
    LiveData<ApiResponse<RecommendAdsData>> getAdsRecommend();
/**
     * 推荐统计上报（多条）
     */

    @GET("analysis/recommends")
    LiveData<ApiResponse<String>> reportRecommends(@Query("u") String uid,
                                         @Query("rids") String rids,
                                         @Query("enc") String enc);
    /**
     * 验证集团邀请码，同时验证多个扩展字段
     * @param inviteCode 邀请码
     * @param version ClientType.CLIENT
     */

    @GET("apis/right/verifyIncode.jspx")
    LiveData<ApiResponse<InviteCodeResult>> verifyInviteCode(@Query("invitecode") String inviteCode,
                                   @Query("loginId") int loginId,
                                   @Query("completeValue") int completeValue,
                                   @Query("mustBindHome") int mustBindHome,
                                   @Query("version") String version);



    /**
     * 获取首页推荐banner数据
     */

    @GET("apis/banner/getConfigInfoForClient")
    LiveData<ApiResponse<Result<List<BannerBean>>>> getBanners();


    /**
     * 验证邀请码
     */
    @GET("apis/right/verifyIncode.jspx")
    LiveData<ApiResponse<InviteCodeResult>> verifyInviteCodeOnly(@Query("invitecode") String inviteCode);




/**
     * 退出邀请码
     * @param inviteCode 邀请码
     */

    @GET("apis/right/quitIncode.jspx")
    LiveData<ApiResponse<TData>> quitInviteCode(@Query("invitecode") String inviteCode);



    /**
     * 推荐统计上报（单条）
     */

    @GET("analysis/recommend")
    LiveData<ApiResponse<String>> reportRecommend(@Query("u") String uid,
                                            @Query("rid") String rid,
                                            @Query("enc") String enc);






    @GET
    LiveData<ApiResponse<List<String>>> fetchStringList(@Url String url);















    /**
     * 获取验证邀请码配置
     */

    @GET("apis/right/getHomeConfigByUid.jspx")
    Call<TData<InviteCodeData>> getInviteConfigByUid(@Query("uid") String uid);
    @GET
    LiveData<ApiResponse<TData<RecommendData>>> fetchRecommendData(@Url String url);

    @FormUrlEncoded
    @POST("siteInter/getSiteType")
    Call<TData<MicroConfig>> getSiteType(@Field("fid") String fid);

    @GET
    Call<List<RecommendCount>> getRecommendCounts(@Url String url);
}
