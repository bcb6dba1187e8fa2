/*
 * Gives notice screens one access point to the notice repository singleton. Nearly every method
 * returns the repository's LiveData of ApiResponse unchanged, so callers observe loading, success
 * and error states themselves. Caching or re-fetching on each call is left entirely to the
 * repository. Folders are the exception: loadFolders feeds one repository response into
 * foldersData, which getFolders exposes and which lives as long as this ViewModel.
 */
package com.elnoren.mobile.notify.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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

import app.core.lib.net.ApiResponse;
import app.core.main.notice.data.NoticeRepository;

import java.util.List;
import java.util.Map;

public class NoticeViewModel extends AndroidViewModel {
    /**
     * Holds the last folder list that loaded successfully; a failed load leaves the previous value
     * in place.
     */
    public MediatorLiveData<List<Folders>> foldersData = new MediatorLiveData<>();

    /**
     * Typed as plain LiveData, so callers observe it without being offered setValue.
     */
    public LiveData<List<Folders>> getFolders() {
        return foldersData;
    }

    /**
     * Fetched once in the constructor and shared by every method below.
     */
    public NoticeRepository noticeRepository;

    public NoticeViewModel(@NonNull Application application) {
        super(application);
        noticeRepository = NoticeRepository.getInstance();
    }

    /**
     * Returns the repository stream directly; url and puid pass through unchanged.
     */
    public LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeInfo(String url, String puid) {
        return noticeRepository.getNoticeInfo(url, puid);
    }

    public LiveData<ApiResponse<TData<NoticeReplyTopResult>>> getReplyTopResult(String url) {
        return noticeRepository.getReplyTopResult(url);
    }

    public LiveData<ApiResponse<TMsg<String>>> getSubmitResult(String url, String jsonStr) {
        return noticeRepository.getSubmitResult(url, jsonStr);
    }

    public LiveData<ApiResponse<Result<String>>> getNoticeResult(String url) {
        return noticeRepository.getNoticeResult(url);
    }

    public LiveData<ApiResponse<TData<NoticeSendAuthInfo>>> getSendAuthInfo(String url, String uid) {
        return noticeRepository.getSendAuthInfo(url, uid);
    }

    /**
     * Both strings go to the repository in the order given; nothing here checks them.
     */
    public LiveData<ApiResponse<TData<ReplyLocation>>> getReplyLocation(String url, String url2) {
        return noticeRepository.getReplyLocation(url, url2);
    }

    public LiveData<ApiResponse<TData<NoticeReadResult>>> getReadResult(String url, String url2) {
        return noticeRepository.getReadResult(url, url2);
    }

    public LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeDetail(String url, String url2) {
        return noticeRepository.getNoticeDetail(url, url2);
    }

    public LiveData<ApiResponse<TData<String>>> getNoticeSummary(String url, String url2) {
        return noticeRepository.getNoticeSummary(url, url2);
    }

    public LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeInfoById(String url, String userId) {
        return noticeRepository.getNoticeInfoById(url, userId);
    }

    /**
     * Each call adds the repository's folders stream as a source, skips loading states and
     * detaches on the first finished response, so later emissions from that stream are ignored.
     * Only a success writes foldersData. setValue is allowed here because mediator source
     * callbacks arrive on the main thread.
     */
    public void loadFolders() {
        LiveData<ApiResponse<List<Folders>>> folders = noticeRepository.getFolders();
        foldersData.addSource(folders, new Observer<ApiResponse<List<Folders>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<List<Folders>> response) {
                if (response.isLoading()) {
                    return;
                }
                // Removed before the success check, so an error response also ends observation.
                foldersData.removeSource(folders);
                if (response.isSuccess()) {
                    foldersData.setValue(response.data);
                }
            }
        });

    }

    /**
     * Query parameters travel as a key/value map; which keys are needed is decided by the
     * repository.
     */
    public LiveData<ApiResponse<TData<NoticeInfo>>> queryNotice(Map<String, String> params) {
        return noticeRepository.queryNotice(params);
    }

    public LiveData<ApiResponse<TData<NoticeInfo>>> submitNotice(Map<String, String> params) {
        return noticeRepository.submitNotice(params);
    }

    public LiveData<ApiResponse<TData<String>>> getTextResult(String url, String url2) {
        return noticeRepository.getTextResult(url, url2);
    }

    public LiveData<ApiResponse<TData<NoticeReplyTopResult>>> getReplyTopDetail(String url) {
        return noticeRepository.getReplyTopDetail(url);
    }

    public LiveData<ApiResponse<TData<PullFilter>>> getPullFilter(String url, String url2) {
        return noticeRepository.getPullFilter(url, url2);
    }

    public LiveData<ApiResponse<TData<NoticeDetailsPersonnel>>> getDetailsPersonnel(String url) {
        return noticeRepository.getDetailsPersonnel(url);
    }

    public LiveData<ApiResponse<Result<String>>> getResultForId(String url) {
        return noticeRepository.getResultForId(url);
    }

    /**
     * The four arguments are forwarded by position, so their order must match the repository
     * method.
     */
    public LiveData<ApiResponse<TMsg<NoticeInfo>>> addNotice(String t, String formId, String fid, String type) {
        return noticeRepository.addNotice(t, formId, fid, type);
    }

    public LiveData<ApiResponse<TDataList<NotePraiseUser>>> getPraiseUsers(String url, String userIds, String logId, String type) {
        return noticeRepository.getPraiseUsers(url, userIds, logId, type);
    }

    public LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeByMap(Map<String, String> map) {
        return noticeRepository.getNoticeByMap(map);
    }

    /**
     * Eight string arguments are forwarded in this exact order; swapping two would still compile
     * because all are String.
     */
    public LiveData<ApiResponse<TData<NoticeInfo>>> getNoticeWithDetails(String puid, String uids, String runnumber, String fid, String otherId, String pageSize, String isUpPage, String infoid) {
        return noticeRepository.getNoticeWithDetails(puid, uids, runnumber, fid, otherId, pageSize, isUpPage, infoid);
    }

    /**
     * Sort order and paging values such as pageNo and pageSize arrive as strings and are forwarded
     * without conversion.
     */
    public LiveData<ApiResponse<TDataList<TopicReply>>> getTopicReplies(String ns, String newsId, String order, String pageSize, String fid, String clientUid, String pageNo) {
        return noticeRepository.getTopicReplies(ns, newsId, order, pageSize, fid, clientUid, pageNo);
    }

    public LiveData<ApiResponse<TData<Folders>>> getFolderInfo(String url, String userId) {
        return noticeRepository.getFolderInfo(url, userId);
    }

    public LiveData<ApiResponse<TData<PraiseResult>>> getPraiseResult(String url, String userIds, String logId) {
        return noticeRepository.getPraiseResult(url, userIds, logId);
    }

    /**
     * Paging values are strings here as well and pass through untouched; any range checking
     * happens in the repository.
     */
    public LiveData<ApiResponse<TDataReaderList>> getReaderList(String uid, String fid, String puid, String infoid, String pageNo, String pageSize) {
        return noticeRepository.getReaderList(uid, fid, puid, infoid, pageNo, pageSize);
    }

    public LiveData<ApiResponse<TListData<ContactPersonInfo>>> getContactPersons(String fid, String uid, String ids, String result, String type) {
        return noticeRepository.getContactPersons(fid, uid, ids, result, type);
    }

    /**
     * All eight values, including the isPkUser, isReflush and readWeb flags, are strings passed
     * through without conversion.
     */
    public LiveData<ApiResponse<TData<TNoticeData>>> getNoticeData(String puid, String deviceCode, String classId, String courseId, String unitId, String isPkUser, String isReflush, String readWeb) {
        return noticeRepository.getNoticeData(puid, deviceCode, classId, courseId, unitId, isPkUser, isReflush, readWeb);
    }

    public LiveData<ApiResponse<TData<String>>> getStringData(String url, String userIds) {
        return noticeRepository.getStringData(url, userIds);
    }

    public LiveData<ApiResponse<TData<List<NoticeReadInfo>>>> getReadInfoList(String uids) {
        return noticeRepository.getReadInfoList(uids);
    }
}
