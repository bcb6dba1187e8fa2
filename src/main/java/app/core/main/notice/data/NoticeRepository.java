/*
 * Gathers every notice-server request behind one lazily created singleton. The nested
 * NoticeService interface declares the HTTP calls, and a single Retrofit proxy of it is built
 * against the notice base URL. Each public method forwards its arguments to the matching call
 * unchanged. Callers get the service's LiveData directly, so parsing, errors and threading are
 * whatever ApiClient's Retrofit setup provides.
 */
package app.core.main.notice.data;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeDetailsPersonnel;
import com.elnoren.mobile.notify.bean.NoticeReadInfo;
import com.elnoren.mobile.notify.bean.NoticeReadResult;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.bean.PullFilter;
import com.elnoren.mobile.notify.bean.ReplyLocation;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;

import java.util.List;
import java.util.Map;

import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The notice server's requests. Each returns a LiveData that loads when first observed; the
 * requests that take a url go to that address, the others to the notice server's paths.
 */
public class NoticeRepository {
    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static NoticeRepository instance;
    /**
     * The Retrofit setup behind ApiClient.forBaseUrl must be able to return LiveData.
     * ApiUrls.NOTICE is the base that path-only requests such as notice/folders resolve against.
     */
    private final NoticeService service = ApiClient.forBaseUrl(ApiUrls.NOTICE).create(NoticeService.class);

    /** The notice server's requests as Retrofit calls. */
    interface NoticeService {
        @GET
        LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeInfo(@Url String url, @Query("puid") String puid);

        @GET
        LiveData<ApiResponse<TData<NoticeReplyTopResult>>> getReplyTopResult(@Url String url);

        /**
         * Sends a form-encoded POST body with one field named data holding the JSON text, which is
         * percent-encoded as form content rather than sent as a JSON body.
         */
        @FormUrlEncoded
        @POST
        LiveData<ApiResponse<TMsg<String>>> getSubmitResult(@Url String url, @Field("data") String json);

        @GET
        LiveData<ApiResponse<Result<String>>> getNoticeResult(@Url String url);

        @GET
        LiveData<ApiResponse<TData<NoticeSendAuthInfo>>> getSendAuthInfo(@Url String url, @Query("uid") String uid);

        @GET
        LiveData<ApiResponse<TData<ReplyLocation>>> getReplyLocation(@Url String url, @Query("param") String param);

        @GET
        LiveData<ApiResponse<TData<NoticeReadResult>>> getReadResult(@Url String url, @Query("param") String param);

        @GET
        LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeDetail(@Url String url, @Query("param") String param);

        @GET
        LiveData<ApiResponse<TData<String>>> getNoticeSummary(@Url String url, @Query("param") String param);

        @GET
        LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeInfoById(@Url String url, @Query("userId") String userId);

        /**
         * A path without a leading slash is joined to the base URL's own path, not to the host
         * root.
         */
        @GET("notice/folders")
        LiveData<ApiResponse<List<Folders>>> getFolders();

        /**
         * Each map entry becomes one query parameter; Retrofit rejects a null key or value in the
         * map, so callers must drop empty entries first.
         */
        @GET("notice/query")
        LiveData<ApiResponse<TData<NoticeInfo>>> queryNotice(@QueryMap Map<String, String> params);

        /**
         * Each map entry becomes one form field of the POST body, with the same null rule as
         * queryNotice's map.
         */
        @FormUrlEncoded
        @POST("notice/submit")
        LiveData<ApiResponse<TData<NoticeInfo>>> submitNotice(@FieldMap Map<String, String> params);

        @GET
        LiveData<ApiResponse<TData<String>>> getTextResult(@Url String url, @Query("param") String param);

        @GET
        LiveData<ApiResponse<TData<NoticeReplyTopResult>>> getReplyTopDetail(@Url String url);

        @GET
        LiveData<ApiResponse<TData<PullFilter>>> getPullFilter(@Url String url, @Query("param") String param);

        /**
         * Takes no query values, so the url must carry everything the server needs.
         */
        @GET
        LiveData<ApiResponse<TData<NoticeDetailsPersonnel>>> getDetailsPersonnel(@Url String url);

        @GET
        LiveData<ApiResponse<Result<String>>> getResultForId(@Url String url);

        /**
         * All four values go as form fields; Retrofit leaves a null one out of the body rather
         * than sending it empty.
         */
        @FormUrlEncoded
        @POST("notice/add")
        LiveData<ApiResponse<TMsg<NoticeInfo>>> addNotice(@Field("t") String t, @Field("formId") String formId,
                @Field("fid") String fid, @Field("type") String type);

        /**
         * Returns a TDataList rather than TData, so the reply's list wrapper differs from most
         * calls here.
         */
        @GET
        LiveData<ApiResponse<TDataList<NotePraiseUser>>> getPraiseUsers(@Url String url, @Query("userIds") String userIds,
                @Query("logId") String logId, @Query("type") String type);

        /**
         * Same map rules as queryNotice, sent to the notice/get path.
         */
        @GET("notice/get")
        LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeByMap(@QueryMap Map<String, String> map);

        /**
         * Eight separate query values, all strings. Numbers such as a page size of 20 are passed
         * as the text 20, and a null value is left out of the URL.
         */
        @GET("notice/details")
        LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeWithDetails(@Query("puid") String puid, @Query("uids") String uids,
                @Query("runnumber") String runnumber, @Query("fid") String fid, @Query("otherId") String otherId,
                @Query("pageSize") String pageSize, @Query("isUpPage") String isUpPage, @Query("infoid") String infoid);

        /**
         * Paging is by the pageNo and pageSize text values; order is passed through as given.
         */
        @GET("notice/replies")
        LiveData<ApiResponse<TDataList<TopicReply>>> getTopicReplies(@Query("ns") String ns, @Query("newsId") String newsId,
                @Query("order") String order, @Query("pageSize") String pageSize, @Query("fid") String fid,
                @Query("clientUid") String clientUid, @Query("pageNo") String pageNo);

        /**
         * Returns one Folders inside TData, unlike getFolders, which returns a plain list.
         */
        @GET
        LiveData<ApiResponse<TData<Folders>>> getFolderInfo(@Url String url, @Query("userId") String userId);

        @GET
        LiveData<ApiResponse<TData<PraiseResult>>> getPraiseResult(@Url String url, @Query("userIds") String userIds,
                @Query("logId") String logId);

        /**
         * Returns TDataReaderList directly inside ApiResponse, without a TData wrapper.
         */
        @GET("notice/readers")
        LiveData<ApiResponse<TDataReaderList>> getReaderList(@Query("uid") String uid, @Query("fid") String fid,
                @Query("puid") String puid, @Query("infoid") String infoid, @Query("pageNo") String pageNo,
                @Query("pageSize") String pageSize);

        @GET("notice/contacts")
        LiveData<ApiResponse<TListData<ContactPersonInfo>>> getContactPersons(@Query("fid") String fid, @Query("uid") String uid,
                @Query("ids") String ids, @Query("result") String result, @Query("type") String type);

        @GET("notice/home")
        LiveData<ApiResponse<TData<TNoticeData>>> getNoticeData(@Query("puid") String puid, @Query("deviceCode") String deviceCode,
                @Query("classId") String classId, @Query("courseId") String courseId, @Query("unitId") String unitId,
                @Query("isPkUser") String isPkUser, @Query("isReflush") String isReflush, @Query("readWeb") String readWeb);

        @GET
        LiveData<ApiResponse<TData<String>>> getStringData(@Url String url, @Query("userIds") String userIds);

        /**
         * The reply nests a list inside TData, unlike getFolders, whose list is the whole reply.
         */
        @GET("notice/readInfo")
        LiveData<ApiResponse<TData<List<NoticeReadInfo>>>> getReadInfoList(@Query("uids") String uids);
    }

    /**
     * Synchronized so that two threads calling at once still share one instance and one Retrofit
     * proxy.
     */
    public static synchronized NoticeRepository getInstance() {
        if (instance == null) {
            instance = new NoticeRepository();
        }
        return instance;
    }

    /**
     * Like every public method below, this forwards its arguments unchanged and returns the
     * service's LiveData. Nothing is cached here, so adding a request means adding a method to
     * NoticeService plus a wrapper like this one.
     */
    public LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeInfo(String url, String puid) {
        return service.getNoticeInfo(url, puid);
    }

    public LiveData<ApiResponse<TData<NoticeReplyTopResult>>> getReplyTopResult(String url) {
        return service.getReplyTopResult(url);
    }

    /**
     * jsonStr must already be serialized JSON text; it is not converted here.
     */
    public LiveData<ApiResponse<TMsg<String>>> getSubmitResult(String url, String jsonStr) {
        return service.getSubmitResult(url, jsonStr);
    }

    public LiveData<ApiResponse<Result<String>>> getNoticeResult(String url) {
        return service.getNoticeResult(url);
    }

    public LiveData<ApiResponse<TData<NoticeSendAuthInfo>>> getSendAuthInfo(String url, String uid) {
        return service.getSendAuthInfo(url, uid);
    }

    public LiveData<ApiResponse<TData<ReplyLocation>>> getReplyLocation(String url, String param) {
        return service.getReplyLocation(url, param);
    }

    public LiveData<ApiResponse<TData<NoticeReadResult>>> getReadResult(String url, String param) {
        return service.getReadResult(url, param);
    }

    public LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeDetail(String url, String param) {
        return service.getNoticeDetail(url, param);
    }

    public LiveData<ApiResponse<TData<String>>> getNoticeSummary(String url, String param) {
        return service.getNoticeSummary(url, param);
    }

    public LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeInfoById(String url, String userId) {
        return service.getNoticeInfoById(url, userId);
    }

    public LiveData<ApiResponse<List<Folders>>> getFolders() {
        return service.getFolders();
    }

    /**
     * params goes through as the query map, so its entries must be non-null.
     */
    public LiveData<ApiResponse<TData<NoticeInfo>>> queryNotice(Map<String, String> params) {
        return service.queryNotice(params);
    }

    /**
     * params becomes the form body of the POST, so its entries must be non-null.
     */
    public LiveData<ApiResponse<TData<NoticeInfo>>> submitNotice(Map<String, String> params) {
        return service.submitNotice(params);
    }

    public LiveData<ApiResponse<TData<String>>> getTextResult(String url, String param) {
        return service.getTextResult(url, param);
    }

    public LiveData<ApiResponse<TData<NoticeReplyTopResult>>> getReplyTopDetail(String url) {
        return service.getReplyTopDetail(url);
    }

    public LiveData<ApiResponse<TData<PullFilter>>> getPullFilter(String url, String param) {
        return service.getPullFilter(url, param);
    }

    public LiveData<ApiResponse<TData<NoticeDetailsPersonnel>>> getDetailsPersonnel(String url) {
        return service.getDetailsPersonnel(url);
    }

    public LiveData<ApiResponse<Result<String>>> getResultForId(String url) {
        return service.getResultForId(url);
    }

    /**
     * The t, formId, fid and type values are posted as form fields to notice/add.
     */
    public LiveData<ApiResponse<TMsg<NoticeInfo>>> addNotice(String t, String formId, String fid, String type) {
        return service.addNotice(t, formId, fid, type);
    }

    public LiveData<ApiResponse<TDataList<NotePraiseUser>>> getPraiseUsers(String url, String userIds, String logId, String type) {
        return service.getPraiseUsers(url, userIds, logId, type);
    }

    public LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeByMap(Map<String, String> map) {
        return service.getNoticeByMap(map);
    }

    /**
     * The argument order matches the service call exactly; swapping two strings here would still
     * compile but send wrong query values.
     */
    public LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeWithDetails(String puid, String uids, String runnumber, String fid,
            String otherId, String pageSize, String isUpPage, String infoid) {
        return service.getNoticeWithDetails(puid, uids, runnumber, fid, otherId, pageSize, isUpPage, infoid);
    }

    public LiveData<ApiResponse<TDataList<TopicReply>>> getTopicReplies(String ns, String newsId, String order, String pageSize,
            String fid, String clientUid, String pageNo) {
        return service.getTopicReplies(ns, newsId, order, pageSize, fid, clientUid, pageNo);
    }

    public LiveData<ApiResponse<TData<Folders>>> getFolderInfo(String url, String userId) {
        return service.getFolderInfo(url, userId);
    }

    public LiveData<ApiResponse<TData<PraiseResult>>> getPraiseResult(String url, String userIds, String logId) {
        return service.getPraiseResult(url, userIds, logId);
    }

    /**
     * pageNo comes before pageSize here, as in the service call.
     */
    public LiveData<ApiResponse<TDataReaderList>> getReaderList(String uid, String fid, String puid, String infoid, String pageNo,
            String pageSize) {
        return service.getReaderList(uid, fid, puid, infoid, pageNo, pageSize);
    }

    public LiveData<ApiResponse<TListData<ContactPersonInfo>>> getContactPersons(String fid, String uid, String ids, String result,
            String type) {
        return service.getContactPersons(fid, uid, ids, result, type);
    }

    /**
     * isPkUser, isReflush and readWeb are passed as text, like every other value.
     */
    public LiveData<ApiResponse<TData<TNoticeData>>> getNoticeData(String puid, String deviceCode, String classId, String courseId,
            String unitId, String isPkUser, String isReflush, String readWeb) {
        return service.getNoticeData(puid, deviceCode, classId, courseId, unitId, isPkUser, isReflush, readWeb);
    }

    public LiveData<ApiResponse<TData<String>>> getStringData(String url, String userIds) {
        return service.getStringData(url, userIds);
    }

    /**
     * uids is sent as a single query value.
     */
    public LiveData<ApiResponse<TData<List<NoticeReadInfo>>>> getReadInfoList(String uids) {
        return service.getReadInfoList(uids);
    }
}
