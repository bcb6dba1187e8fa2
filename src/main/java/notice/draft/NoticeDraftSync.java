/*
 * Keeps locally stored notice drafts and a remote draft service in step, in both directions.
 * syncDrafts pulls pages of drafts changed since a per-account cursor kept in preferences, turns
 * each into a NoticeInfo and saves or deletes it locally, and after the last page hands every
 * local draft to syncDraft. syncDraft sends one draft at a time: the sending flag marks the busy
 * state and further uuids wait in pendingUuids. A draft goes either to a remote delete or through
 * a chain of rich-text filtering, voice and video upload, content-image upload and a save request,
 * and the chain's completion paths clear sending and start the next queued uuid. Upload listeners
 * write results back into the stored draft and post a fresh syncDraft for it through the handler.
 */
package notice.draft;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeDraft;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;
import com.google.gson.reflect.TypeToken;

import app.notice.db.NoticeDraftDao;
import app.note.upload.Base64FileWriter;
import app.note.upload.ImageUploadUtil;
import app.note.upload.PrefUtils;
import app.chat.group.AttachmentUploader;
import app.chat.group.NoteUploadHelper;
import notice.draft.event.NoticeDraftEvent;

import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;
import app.core.editor.html.EditorTextFilter;
import common.log.Logger;
import app.dao.NoteImageDao;
import app.listener.NoteEventListener;
import app.common.json.JsonParser;
import app.base.cache.ImageCacheUtils;
import app.common.task.TaskCallback;
import app.common.task.TaskCallback2;
import app.common.util.BitmapScaler;
import app.common.util.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.common.utils.CommonUtils;

/**
 * The queue and flags below belong to one instance, so only callers that go through getInstance
 * share them and are serialized against each other.
 */
public class NoticeDraftSync {

    /**
     * 64 * 1024 - 1 = 65535 characters; NoteContentSendTask drops a draft whose image map or
     * attachment string is longer than this.
     */
    public static final int MAX_TEXT_LENGTH = 64 * 1024 - 1;
    /**
     * Limit in pixels for the shorter side of an image: height when the image is wider than tall,
     * otherwise width. It is used both for the decode sample size and for the later scaling.
     */
    public static final int MAX_IMAGE_SIDE = 1920;
    private Context context;
    private NoticeDraftDao noticeDao;
    /**
     * Uuids waiting while another draft is being sent, in arrival order; syncDraft adds a uuid
     * only if it is not already present, and completion handlers take from index 0.
     */
    private List<String> pendingUuids = new ArrayList<>();
    /**
     * Filled by the first getInstance call and reused afterwards.
     */
    public static NoticeDraftSync instance;
    /**
     * Stops a second draft download from starting while one is in flight; only a success or error
     * response clears it.
     */
    private boolean loadingDrafts = false;
    /**
     * Set when syncDraft starts on a draft and cleared by that draft's completion paths; while it
     * is true, syncDraft only queues uuids.
     */
    private boolean sending = false;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that built this
     * object; upload callbacks use it to restart syncDraft there.
     */
    public Handler handler = new Handler();

    /**
     * True while EditorTextFilter works on a draft's rich text; prepareRtfContent reads it after
     * waiting to tell a finished filter from a timeout.
     */
    private boolean waitingRtf = false;

    /**
     * The account puid is appended, giving one cursor per account; the stored value is the
     * server's last value string from the previous page.
     */
    public static final String LAST_UPDATE_KEY_PREFIX = "notice_draft_last_update_time_";

    public NoticeDraftSync(Context context) {
        this.context = context;
        this.noticeDao = NoticeDraftDao.getInstance(context);
    }

    /**
     * Builds the shared instance from the application context, so it does not keep the caller's
     * own context alive.
     */
    public static NoticeDraftSync getInstance(Context context) {
        if (instance == null)
            instance = new NoticeDraftSync(context.getApplicationContext());
        return instance;
    }

    /**
     * Fetches one page per call, passing the stored cursor, and applies it to the local store.
     * When the server reports more pages it calls itself again with the updated cursor; after the
     * last page it queues every local draft for upload.
     */
    public void syncDrafts() {
        if (loadingDrafts)
            return;

        // The puid read here names the preference key; the request below reads the account puid
        // again.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        loadingDrafts = true;
        long lastUpdateTime = 0L;
        try {
            // An empty or missing value leaves the cursor at 0, so the first sync of an account
            // asks for everything.
            String lu = PrefUtils.getString(context, LAST_UPDATE_KEY_PREFIX + puid, "");
            if (!StringUtils2.isEmpty(lu)) {
                lastUpdateTime = Long.parseLong(lu);
            }
        } catch (Exception e) {
            // A stored value that does not parse as a long is removed, so this and the next
            // request start from 0 instead of failing again.
            PrefUtils.remove(context, LAST_UPDATE_KEY_PREFIX + puid);
        }
        // observeForever ties the observer to no lifecycle, so the response is handled even when
        // no screen is open.
        ApiClient.forBaseUrl("https://notice.example/")
                .create(NoticeApi.class)
                .getDrafts(AccountManager.getInstance().getAccount().getPuid(), null, "100", lastUpdateTime + "")
                .observeForever(new Observer<ApiResponse<TDataList<NoticeDraft>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<TDataList<NoticeDraft>> response) {
                        // Responses that are neither success nor error fall through both branches
                        // and leave loadingDrafts set.
                        if (response.isSuccess()) {
                            TDataList<NoticeDraft> draftList = response.data;
                            if (draftList != null && draftList.getResult() == 1) {
                                TList<NoticeDraft> list = draftList.getData();
                                if (list != null) {
                                    // lastPage decides below whether to fetch again; lastValue
                                    // becomes the new cursor.
                                    int lastPage = list.getLastPage();
                                    String lastUpdateTime = list.getLastValue();
                                    List<NoticeDraft> l = list.getList();
                                    if (l != null && !l.isEmpty()) {
                                        for (NoticeDraft draft : l) {
                                            // A draft without a uuid cannot be matched to a local
                                            // record, so it is ignored.
                                            if (StringUtils2.isEmpty(draft.getUuid()))
                                                continue;
                                            // A server-side deletion removes the local copy, if
                                            // there is one; nothing is created for it.
                                            if (draft.getDeleted() == 1) {
                                                if (noticeDao.exist(draft.getUuid())) {
                                                    noticeDao.deleteByUuid(draft.getUuid());
                                                }
                                            } else {
                                                NoticeInfo oldInfo = noticeDao.getByUuid(draft.getUuid());
                                                NoticeInfo newInfo = draftToInfo(draft);
                                                if (oldInfo != null) {
                                                    // A local copy flagged with delete 1 is left alone,
                                                    // so a download does not undo a local deletion that
                                                    // syncDraft has not yet sent.
                                                    if (oldInfo.getDelete() != 1) {
                                                        noticeDao.save(newInfo);
                                                    }
                                                } else {
                                                    noticeDao.save(newInfo);
                                                }
                                            }
                                        }
                                    }
                                    // Posted for each page, including an empty one, so listeners
                                    // refresh as pages arrive.
                                    EventBus.getDefault().post(new NoticeDraftEvent());
                                    // Cleared before the recursive call below; otherwise the guard
                                    // at the top would reject it.
                                    loadingDrafts = false;
                                    // Saved only when the server sends a cursor; the recursive
                                    // call reads it back from preferences.
                                    if (!StringUtils2.isEmpty(lastUpdateTime)) {
                                        PrefUtils.putString(context, LAST_UPDATE_KEY_PREFIX + puid, lastUpdateTime);
                                    }
                                    // Only a lastPage of 1 ends paging; any other value, such as
                                    // 0, triggers another request using the cursor just saved.
                                    if (lastPage != 1) {
                                        syncDrafts();
                                    } else {
                                        // Each local draft is handed to syncDraft: the first one
                                        // starts sending and the others land in pendingUuids.
                                        List<NoticeInfo> unsentList = noticeDao.getAll();
                                        if (unsentList != null && !unsentList.isEmpty()) {
                                            for (NoticeInfo noticeInfo : unsentList) {
                                                syncDraft(noticeInfo.getUu_id());
                                            }
                                        }
                                    }
                                }
                            }
                            // Also reached when the result code is not 1 or the page holds no
                            // list, so the guard is released in those cases too.
                            loadingDrafts = false;
                        } else if (response.isError()) {
                            loadingDrafts = false;
                        }
                    }
                });
    }

    /**
     * Copies a server draft into a local NoticeInfo marked as synced. isNormalSave is set to 0
     * because syncDraft skips drafts with 1, and operType is mapped back to type_notice, the
     * inverse of serializeParamVo.
     */
    private NoticeInfo draftToInfo(NoticeDraft draft) {
        NoticeInfo info = new NoticeInfo();
        info.setUu_id(draft.getUuid());
        info.setId(draft.getNoticeId());
        info.setIdCode(draft.getNoticeIdCode());
        info.setLogo(draft.getLogo());
        info.setTitle(draft.getTitle());
        info.setContent(draft.getContent());
        // The draft's puid must be a decimal integer string, because parseInt throws on anything
        // else, including null.
        info.setCreaterPuid(Integer.parseInt(draft.getPuid()));
        info.setInsertTime(draft.getInsertTime());
        info.setCreaterName(AccountManager.getInstance().getAccount().getName());
        info.setAttachment(draft.getAttachment());
        info.setSourceType(draft.getSourceType());
        info.setTag(draft.getTag());
        try {
            // The first reply becomes the floor and the rest become its replies; for example [A,
            // B, C] is stored as A with replies [B, C]. remove(0) changes the draft's own list,
            // and any exception leaves replyStr unset.
            ArrayList<NoticeInfo> replys = draft.getReply();
            if (replys != null && replys.size() > 0) {
                NoticeInfo replyFloorInfo = replys.remove(0);
                replyFloorInfo.setReply(replys);
                info.setReplyStr(JsonParser.get().toJson(replyFloorInfo));
            }
        } catch (Exception e) {

        }
        // Receivers and copy receivers arrive as the server's personnel list and are stored in the
        // local selection format.
        info.setSelPersonInfo(convertPersonnelJson(draft.getToreceiver()));
        info.setSelPersonInfoCs(convertPersonnelJson(draft.getTocc()));
        // A semicolon list of URLs becomes a JSON list of TopicImage, or null when empty.
        info.setImgStr(splitImageUrls(draft.getContent_imgs()));
        info.setDraft_type(0);
        info.setIsNormalSave(0);
        info.setIsRtf(draft.getIsRtf());
        info.setRtf_content(draft.getRtf_content());
        info.setIsSync(1);

        // Missing keys fall back to the optX defaults: 0, empty text, or 1 for letterMode, which
        // is stored as the text "1".
        String params = draft.getNoticeDraftParamVo();
        if (!StringUtils2.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                info.setCourse_name(jsonObject.optString("course_name"));
                info.setLetterMode(jsonObject.optInt("letterMode", 1) + "");
                info.setAllowComments(jsonObject.optInt("allowComments"));
                NoticeRemindInfo noticeRemindInfo = new NoticeRemindInfo();
                noticeRemindInfo.setSend_msg_email(jsonObject.optInt("send_msg_email"));
                noticeRemindInfo.setSend_email_time(jsonObject.optLong("send_email_time"));
                noticeRemindInfo.setSend_msg_sms(jsonObject.optInt("send_msg_sms"));
                noticeRemindInfo.setSend_msg_time(jsonObject.optLong("send_msg_time"));
                noticeRemindInfo.setSend_msg_voice(jsonObject.optInt("send_msg_voice"));
                noticeRemindInfo.setSend_voice_time(jsonObject.optLong("send_voice_time"));
                noticeRemindInfo.setSend_msg_app(jsonObject.optInt("send_msg_app"));
                noticeRemindInfo.setSend_app_time(jsonObject.optLong("send_app_time"));
                noticeRemindInfo.setSend_msg_wx(jsonObject.optInt("send_msg_wx"));
                noticeRemindInfo.setSend_wx_time(jsonObject.optLong("send_wx_time"));
                info.setRemindInfo(JsonParser.get().toJson(noticeRemindInfo));

                // operType "1", "12" and "2" map to "0"; "13" and "21" map to "1"; "22" maps to
                // "2"; any other value leaves type_notice unset.
                String operType = jsonObject.optString("operType");
                if (!StringUtils2.isEmpty(operType)) {
                    if (StringUtils2.isEqual("1", operType)) {
                        info.setType_notice("0");
                    } else if (StringUtils2.isEqual("12", operType)) {
                        info.setType_notice("0");
                    } else if (StringUtils2.isEqual("13", operType)) {
                        info.setType_notice("1");
                    } else if (StringUtils2.isEqual("2", operType)) {
                        info.setType_notice("0");
                    } else if (StringUtils2.isEqual("21", operType)) {
                        info.setType_notice("1");
                    } else if (StringUtils2.isEqual("22", operType)) {
                        info.setType_notice("2");
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON keeps whatever fields were set before the failing call and leaves
                // the rest as they were.
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Builds the noticeDraftParamVo JSON with every value written as text. operType is derived
     * from sourceType and type_notice so that draftToInfo can restore type_notice from it.
     */
    private String serializeParamVo(NoticeInfo info) {
        JSONObject params = new JSONObject();
        try {
            String tag = info.getTag();
            if (!StringUtils2.isEmpty(tag)) {
                // Strips a known prefix from the tag: "fyjxcourseId" is 12 characters and
                // "courseId" is 8, so a tag of "courseId4567" gives course_id "4567". Other tags
                // add no course_id.
                if (tag.startsWith("fyjxcourseId")) {
                    params.put("course_id", tag.substring(12) + "");
                } else if (tag.startsWith("courseId")) {
                    params.put("course_id", tag.substring(8) + "");
                }
            }
            if (!StringUtils2.isEmpty(info.getCourse_name())) {
                params.put("course_name", info.getCourse_name() + "");
            }
            if (!StringUtils2.isEmpty(info.getLetterMode())) {
                params.put("letterMode", info.getLetterMode() + "");
            }
            // Written even when the value is 0, unlike the optional fields above.
            params.put("allowComments", info.getAllowComments() + "");
            // When this parse yields null, no reminder fields are sent at all.
            NoticeRemindInfo remindInfo = JsonParser.get().fromJson(info.getRemindInfo(), NoticeRemindInfo.class);
            if (remindInfo != null) {
                params.put("send_msg_email", remindInfo.getSend_msg_email() + "");
                params.put("send_email_time", remindInfo.getSend_email_time() + "");
                params.put("send_msg_sms", remindInfo.getSend_msg_sms() + "");
                params.put("send_msg_time", remindInfo.getSend_msg_time() + "");
                params.put("send_msg_voice", remindInfo.getSend_msg_voice() + "");
                params.put("send_voice_time", remindInfo.getSend_voice_time() + "");
                params.put("send_msg_app", remindInfo.getSend_msg_app() + "");
                params.put("send_app_time", remindInfo.getSend_app_time() + "");
                params.put("send_msg_wx", remindInfo.getSend_msg_wx() + "");
                params.put("send_wx_time", remindInfo.getSend_wx_time() + "");
            }
            // For example, sourceType 14 with type_notice "0" gives operType "12", which
            // draftToInfo maps back to "0". sourceType 1000 with "2" gives "22", and any other
            // source with "1" gives "13".
            if (info.getSourceType() == 1000) {
                if (StringUtils2.isEqual("1", info.getType_notice())) {
                    params.put("operType", "21");
                } else if (StringUtils2.isEqual("2", info.getType_notice())) {
                    params.put("operType", "22");
                } else {
                    params.put("operType", "2");
                }
            } else if (info.getSourceType() == 14) {
                if (StringUtils2.isEqual("1", info.getType_notice())) {
                    params.put("operType", "13");
                } else {
                    params.put("operType", "12");
                }
            } else if (StringUtils2.isEqual("1", info.getType_notice())) {
                params.put("operType", "13");
            } else {
                params.put("operType", "1");
            }
        } catch (JSONException e) {
            // On failure the keys already put stay in the returned JSON.
            e.printStackTrace();
        }
        return params.toString();
    }


    /**
     * Request for operateDrafts with opType "0", the same operation code as a save; sourceType and
     * tag are included only when non-empty.
     */
    private HashMap<String, String> buildSourceParams(String sourceType, String tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());

        params.put("opType", "0");
        if (!StringUtils2.isEmpty(sourceType)) {
            params.put("sourceType", sourceType + "");
        }

        if (!StringUtils2.isEmpty(tag)) {
            params.put("tag", tag + "");
        }

        return params;
    }

    /**
     * The context must be a LifecycleOwner, because the cast throws otherwise; the observation
     * then follows that owner's lifecycle. Every response, whatever its state, is passed unchanged
     * to the callback when one is given.
     */
    public void fetchNotice(Context context, String sourceType, String tag, Observer<ApiResponse<TData<String>>> callback) {
        ApiClient.forBaseUrl("https://notice.example/")
                .create(NoticeApi.class)
                .operateDrafts(buildSourceParams(sourceType, tag))
                .observe((LifecycleOwner) context, new Observer<ApiResponse<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<TData<String>> response) {
                        if (callback != null) {
                            callback.onChanged(response);
                        }
                    }
                });
    }

    /**
     * Builds the save request for one draft. Optional text fields are added only when non-empty,
     * while receivers, isRtf, source_type, the param JSON and opType are included in every
     * request.
     */
    private HashMap<String, String> buildNoticeParams(NoticeInfo info, String imgs, String attachment, String rtfContent) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());

        if (!StringUtils2.isEmpty(info.getUu_id())) {
            params.put("uuid", info.getUu_id() + "");
        }
        if (!StringUtils2.isEmpty(info.getIssuingId())) {
            params.put("issuingPuid", info.getIssuingId() + "");
        }
        if (!StringUtils2.isEmpty(info.getIdCode())) {
            params.put("noticeIdCode", info.getIdCode() + "");
        }

        if (!StringUtils2.isEmpty(info.getTitle())) {
            params.put("title", info.getTitle() + "");
        }

        if (!StringUtils2.isEmpty(info.getContent())) {
            params.put("content", info.getContent() + "");
        }
        // serializeReceivers returns an empty string when nothing is selected, so both keys are
        // present even with no receivers.
        params.put("toreceiver", serializeReceivers(info.getSelPersonInfo()) + "");
        params.put("tocc", serializeReceivers(info.getSelPersonInfoCs()) + "");

        if (!StringUtils2.isEmpty(attachment)) {
            params.put("attachment", attachment + "");
        }


        if (!StringUtils2.isEmpty(info.getImgStr())) {
            // The stored TopicImage JSON is flattened to "url;url;" form for the request.
            params.put("imgs", joinImageUrls(info.getImgStr()) + "");
        }
        params.put("isRtf", info.getIsRtf() + "");
        if (!StringUtils2.isEmpty(rtfContent)) {
            params.put("rtf_content", rtfContent + "");
        }
        params.put("source_type", info.getSourceType() + "");

        // Built again from the current draft on each send, so edits to the course name or
        // reminders are included.
        params.put("noticeDraftParamVo", serializeParamVo(info));


        // The stored reply floor contributes only its idCode.
        NoticeInfo replyInfo = JsonParser.get().fromJson(info.getReplyStr(), new TypeToken<NoticeInfo>() {
        }.getType());
        if (replyInfo != null) {
            if (!StringUtils2.isEmpty(replyInfo.getIdCode())) {
                params.put("replyFloor", replyInfo.getIdCode());
            }
        }

        if (!StringUtils2.isEmpty(info.getTag())) {
            params.put("tag", info.getTag() + "");
        }

        // For type_notice "1" the notice id is sent as well; noticeIdCode is written again with
        // the same value as above.
        if (StringUtils2.isEqual(info.getType_notice(), "1")) {
            params.put("noticeId", info.getId() + "");
            if (!StringUtils2.isEmpty(info.getIdCode())) {
                params.put("noticeIdCode", info.getIdCode() + "");
            }
        }
        // "0" selects a save here, and buildDeleteParams uses "1" for the same endpoint.
        params.put("opType", "0");
        return params;
    }

    private HashMap<String, String> buildDeleteParams(NoticeInfo info) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());

        // Deletes a single draft; the uuid is sent under the plural key.
        params.put("uuids", info.getUu_id() + "");
        params.put("opType", "1");
        return params;
    }

    /**
     * The local record is removed only when the server answers with result 1. Otherwise it keeps
     * its delete flag, and a later syncDraft for it, such as the pass at the end of syncDrafts,
     * sends the delete again.
     */
    private void deleteRemote(NoticeInfo info) {
        ApiClient.forBaseUrl("https://notice.example/")
                .create(NoticeApi.class)
                .operateDrafts(buildDeleteParams(info))
                .observeForever(new Observer<ApiResponse<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<TData<String>> response) {
                        if (response.isSuccess()) {
                            TData<String> resultData = response.data;
                            if (resultData != null && resultData.getResult() == 1) {
                                noticeDao.deleteByUuid(info.getUu_id());
                            }
                            sending = false;
                            // Starts the next queued draft after the server answered; an error
                            // response also clears sending and drains the queue.
                            if (!pendingUuids.isEmpty()) {
                                String nextUuid = pendingUuids.remove(0);

                                syncDraft(nextUuid);
                            }
                        } else if (response.isError()) {
                            sending = false;
                            if (!pendingUuids.isEmpty()) {
                                String nextUuid = pendingUuids.remove(0);
                                syncDraft(nextUuid);
                            }
                        }
                    }
                });
    }

    /**
     * Saves the draft remotely and, on result 1, stores it locally as synced. Any other result
     * leaves the stored record unchanged for a later pass; either terminal response moves on to
     * the next queued uuid.
     */
    private void sendNotice(NoticeInfo info, String imgs, String attachment, String rtfContent) {
        ApiClient.forBaseUrl("https://notice.example/")
                .create(NoticeApi.class)
                .saveDraft(buildNoticeParams(info, imgs, attachment, rtfContent))
                .observeForever(new Observer<ApiResponse<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<TData<String>> response) {
                        if (response.isSuccess()) {
                            TData<String> resultData = response.data;
                            if (resultData != null && resultData.getResult() == 1) {
                                info.setIsSync(1);
                                // Saves the in-memory object read at the start of syncDraft, so it
                                // overwrites whatever is stored under this uuid.
                                noticeDao.save(info);
                            }
                            sending = false;
                            if (!pendingUuids.isEmpty()) {
                                String nextUuid = pendingUuids.remove(0);
                                syncDraft(nextUuid);
                            }
                        } else if (response.isError()) {
                            sending = false;
                            if (!pendingUuids.isEmpty()) {
                                String nextUuid = pendingUuids.remove(0);
                                syncDraft(nextUuid);
                            }
                        }
                    }
                });
    }

    /**
     * Parses each array element as a NoteImage and merges it into the local image table in order.
     */
    private void syncNoteImageTexts(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                syncNoteImage(JsonParser.get().fromJson(jsonObject.toString(), NoteImage.class));
            }
        }
    }

    /**
     * Merges one image into the local table by its code. A known code with a changed URL keeps its
     * old local path; if that path, or the saved record's path, is an existing file, nothing else
     * happens. Otherwise, and for codes not yet stored, the local path is set to the cache path
     * for the URL.
     */
    private void syncNoteImage(NoteImage image) {
        if (image != null && !StringUtils2.isEmpty(image.getCode())) {
            NoteImage savedImage = NoteImageDao.getInstance(context).getByCode(image.getCode());
            if (savedImage != null) {
                if (!StringUtils2.isEqual(image.getImgUrl(), savedImage.getImgUrl())) {
                    image.setLocalPath(savedImage.getLocalPath());
                    NoteImageDao.getInstance(context).insertOrUpdate(image);
                } else {
                    image = savedImage;
                }
                String localPath = image.getLocalPath();
                if (!StringUtils2.isEmpty(localPath) && new File(localPath).isFile()) {
                    return;
                }
            }
            image.setLocalPath(ImageCacheUtils.getCachePath(image.getImgUrl()));
            NoteImageDao.getInstance(context).insertOrUpdate(image);
        }
    }

    /**
     * Runs after a voice upload succeeds. The draft is read again from the store, and the first
     * voice entry whose local path equals the uploaded one gets the new objectId2 and type, with
     * url, objectId and local path cleared. The draft is saved and synced again.
     */
    private void updateVoiceAttachment(NoticeInfo info, UploadAttachment uAttachment) {
        NoticeInfo oldInfo = noticeDao.getByUuid(info.getUu_id());
        if (oldInfo == null)
            return;
        // Returns without effect when the draft has no attachments, so no resync is posted.
        ArrayList<Attachment> attachments = oldInfo.getList_attachment();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        for (Attachment attachment : attachments) {
            if (attachment.getAttachmentType() == 26) {
                AttVoice voice = attachment.getAtt_voice();
                AttVoice uploadVoice = uAttachment.getAttachment().getAtt_voice();
                if (voice != null && StringUtils2.isEqual(attachment.getAtt_voice().getLocal_Path(), uploadVoice.getLocal_Path())) {
                    voice.setUrl(null);
                    voice.setObjectId(null);
                    voice.setObjectId2(uploadVoice.getObjectId2());
                    voice.setType(uploadVoice.getType());
                    // With objectId2 set and the local path cleared, AttachmentUploadTask will not
                    // upload this voice a second time.
                    voice.setLocal_Path(null);
                    attachment.setAtt_voice(voice);

                    oldInfo.setList_attachment(attachments);
                    noticeDao.save(oldInfo);
                    // Posted rather than called directly, so the resync runs on the handler's
                    // thread after this callback has returned.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            syncDraft(oldInfo.getUu_id());
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Video counterpart of updateVoiceAttachment, matched by file path. It copies resid, cover
     * URL, file and video lengths and create time, and it also stops early when the draft's
     * attachment string is null.
     */
    private void updateVideoAttachment(NoticeInfo info, UploadAttachment uAttachment) {
        NoticeInfo oldInfo = noticeDao.getByUuid(info.getUu_id());
        if (oldInfo == null || oldInfo.getAttachment() == null)
            return;
        ArrayList<Attachment> attachments = oldInfo.getList_attachment();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        for (Attachment attachment : attachments) {
            if (attachment.getAttachmentType() == 29) {
                AttVideo video = attachment.getAtt_video();
                AttVideo uploadVideo = uAttachment.getAttachment().getAtt_video();
                if (video != null && StringUtils2.isEqual(attachment.getAtt_video().getFile_path(), uploadVideo.getFile_path())) {
                    video.setResid(uploadVideo.getResid());
                    video.setUrl(null);
                    video.setObjectId(null);
                    video.setObjectId2(uploadVideo.getObjectId2());
                    video.setFile_path(null);
                    video.setCoverUrl(uploadVideo.getCoverUrl());
                    video.setFileLength(uploadVideo.getFileLength());
                    video.setVideoLength(uploadVideo.getVideoLength());
                    video.setCreateTime(uploadVideo.getCreateTime());
                    attachment.setAtt_video(video);

                    oldInfo.setList_attachment(attachments);
                    noticeDao.save(oldInfo);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            syncDraft(oldInfo.getUu_id());
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Runs when a voice upload finishes. It sets status 2 on the matching voice entry, which
     * AttachmentUploadTask then skips, saves the draft and posts a resync.
     */
    private void markVoiceUploaded(NoticeInfo info, UploadAttachment uAttachment) {
        NoticeInfo oldInfo = noticeDao.getByUuid(info.getUu_id());
        if (oldInfo == null)
            return;
        ArrayList<Attachment> attachments = oldInfo.getList_attachment();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        for (Attachment attachment : attachments) {
            if (attachment.getAttachmentType() == 26) {
                AttVoice voice = attachment.getAtt_voice();
                AttVoice uploadVoice = uAttachment.getAttachment().getAtt_voice();
                if (voice != null && StringUtils2.isEqual(attachment.getAtt_voice().getLocal_Path(), uploadVoice.getLocal_Path())) {
                    attachment.getAtt_voice().setStatus(2);
                    oldInfo.setList_attachment(attachments);
                    noticeDao.save(oldInfo);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            syncDraft(oldInfo.getUu_id());
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Video counterpart of markVoiceUploaded: it sets status 2 on the first video entry with the
     * same file path.
     */
    private void markVideoUploaded(NoticeInfo info, UploadAttachment uAttachment) {
        NoticeInfo oldInfo = noticeDao.getByUuid(info.getUu_id());
        if (oldInfo == null)
            return;
        ArrayList<Attachment> attachments = oldInfo.getList_attachment();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        for (Attachment attachment : attachments) {
            if (attachment.getAttachmentType() == 29) {
                AttVideo video = attachment.getAtt_video();
                AttVideo uploadVideo = uAttachment.getAttachment().getAtt_video();
                if (video != null && StringUtils2.isEqual(video.getFile_path(), uploadVideo.getFile_path())) {
                    video.setStatus(2);
                    oldInfo.setList_attachment(attachments);
                    noticeDao.save(oldInfo);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            syncDraft(oldInfo.getUu_id());
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * On a pool thread, reads the images embedded in the draft's rich text and uploads each one
     * that has no URL yet. The result is false if any attempted upload fails; images whose local
     * file is missing are passed over without counting as failures.
     */
    private void checkNoteImages(NoticeInfo oldInfo, TaskCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... params) {
                ContentItems contentItems = new ContentItems(context);
                contentItems.setContentText(oldInfo.getRtf_content());
                List<NoteImage> list = contentItems.getNoteImages();
                // No embedded images, or a draft marked deleted, counts as success without any
                // upload.
                if (list.isEmpty())
                    return true;
                if (oldInfo.getDelete() == 1)
                    return true;
                List<NoteImage> needUploadImages = new ArrayList<>();
                if (list != null && list.size() > 0) {
                    for (NoteImage noteImage : list) {
                        if (StringUtils2.isEmpty(noteImage.getImgUrl())) {
                            needUploadImages.add(noteImage);
                        }
                    }
                }
                if (needUploadImages.isEmpty()) {
                    return true;
                }
                // every image is tried; any failure makes the whole result false
                boolean result = true;
                while (!needUploadImages.isEmpty()) {
                    NoteImage imageItem = needUploadImages.remove(0);
                    boolean ret = false;
                    if (StringUtils2.isEmpty(imageItem.getLocalPath())) {
                        // continue skips the failure check at the end of the loop, so an image
                        // with no local path does not make the result false.
                        continue;
                    }
                    try {
                        File fileItem = new File(imageItem.getLocalPath());
                        if (!fileItem.exists()) {
                            continue;
                        }
                        // 200 * 1024 = 204800 bytes: a 150 KB file, or any image flagged to upload
                        // as original, is sent as is, while a 500 KB file is compressed first.
                        if (imageItem.isUploadOriginal() || fileItem.length() <= 200 * 1024) {
                            ret = !TextUtils.isEmpty(ImageUploadUtil.uploadNoteImage(context, imageItem));
                        } else {
                            String retPath = Base64FileWriter.compressImage(imageItem.getLocalPath());
                            if (TextUtils.isEmpty(retPath)) {
                                continue;
                            }
                            if (new File(retPath).exists()) {
                                // The image now points at the compressed copy, and the upload
                                // reads that path.
                                imageItem.setLocalPath(retPath);
                                ret = !TextUtils.isEmpty(ImageUploadUtil.uploadNoteImage(context, imageItem));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!ret) {
                        result = false;
                    }
                }
                // The callback receives this value, but NoteContentSendTask continues whatever it
                // is.
                return result;
            }

            @Override
            public void onPostExecute(Boolean ret) {
                super.onPostExecute(ret);
                if (callback != null) {
                    callback.onPostExecute(ret);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads only the header to get the MIME type and returns the part after "image/", for example
     * "image/png" gives "png". It returns an empty string when the file cannot be decoded.
     */
    private String getImageSubtype(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String mineType = options.outMimeType;
        if (TextUtils.isEmpty(mineType)) {
            return "";
        }
        return mineType.substring(6, mineType.length());
    }

    /**
     * Produces an upload body from an image file: a sampled decode, scaling of the shorter side to
     * at most 1920, rotation from EXIF, and compression to bytes. It returns null when decoding
     * runs out of memory or yields no bitmap.
     */
    private ContentBody buildImageBody(String fileName, String imagePath) {
        Bitmap bitmap;
        try {
            bitmap = decodeSampledBitmap(imagePath);
        } catch (OutOfMemoryError e) {
            Logger.debug("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }

        Bitmap scaleBitmap = scaleBitmap(bitmap);
        if (scaleBitmap == null) {
            return null;
        }

        // Rotating after scaling swaps the sides of the already reduced bitmap, so the 1920 limit
        // still holds.
        int imageRotation = getImageRotation(imagePath);
        if (imageRotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(imageRotation);
            Bitmap rotateBitmap = Bitmap.createBitmap(scaleBitmap, 0, 0, scaleBitmap.getWidth(), scaleBitmap.getHeight(), matrix, true);
            // The scaled bitmap is recycled only after the rotated copy exists.
            scaleBitmap.recycle();
            scaleBitmap = rotateBitmap;
        }
        ByteArrayOutputStream bao = compressBitmap(scaleBitmap, imagePath);

        // The bytes are copied out of the stream before the bitmap is recycled and the stream
        // closed.
        ByteArrayBody body = new ByteArrayBody(bao.toByteArray(), fileName);
        scaleBitmap.recycle();
        try {
            bao.flush();
            bao.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.gc();
        return body;
    }

    /**
     * PNG sources stay PNG; JPEG and every other or unknown type are written as JPEG at quality
     * 80.
     */
    private ByteArrayOutputStream compressBitmap(Bitmap bitmap, String imagePath) {
        String extension = getImageSubtype(imagePath);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        if (TextUtils.equals(extension, "png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bao);
        } else if (TextUtils.equals(extension, "jpeg")) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
        }
        return bao;
    }

    /**
     * Caps the shorter side at MAX_IMAGE_SIDE through BitmapScaler; a 4000x3000 image has height
     * 3000 > 1920 and is scaled by height. Smaller images are returned as they are, and null stays
     * null.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth(), height = bitmap.getHeight();
        if (height < width) {
            if (height > MAX_IMAGE_SIDE) {
                bitmap = BitmapScaler.scaleByHeight(bitmap, MAX_IMAGE_SIDE);
            }
        } else {
            if (width > MAX_IMAGE_SIDE) {
                bitmap = BitmapScaler.scaleByWidth(bitmap, MAX_IMAGE_SIDE);
            }
        }
        return bitmap;
    }

    /**
     * Picks a whole-number sample size from the shorter side divided by 1920. A 4000x6000 image
     * gives 4000 / 1920 = 2, while 2800x3600 gives 1 and is decoded at full size; later scaling
     * brings it down.
     */
    public Bitmap decodeSampledBitmap(String filePath) {
        int sample = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first decode reads only the bounds, so no pixels are allocated before the sample
        // size is known.
        BitmapFactory.decodeFile(filePath, options);
        int origW = options.outWidth, origH = options.outHeight;
        if (origH < origW) {
            if (origH > MAX_IMAGE_SIDE) {
                sample = origH / MAX_IMAGE_SIDE;
            }
        } else {
            if (origW > MAX_IMAGE_SIDE) {
                sample = origW / MAX_IMAGE_SIDE;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Returns 90, 180 or 270 for the matching EXIF orientation. It returns 0 for a missing file,
     * an unreadable EXIF block, or any other orientation value, including the mirrored ones.
     */
    public static int getImageRotation(String path) {
        int rotate = 0;
        try {
            File imageFile = new File(path);

            if (imageFile.isFile() && imageFile.exists()) {
                ExifInterface exif = new ExifInterface(path);
                // 获取图片的旋转角度

                int orientation = exif.getAttributeInt(

                        ExifInterface.TAG_ORIENTATION,

                        ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_90:

                        rotate = 90;

                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:

                        rotate = 180;

                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:

                        rotate = 270;

                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Turns the stored TopicImage JSON into a semicolon-terminated URL list; two images a and b
     * give "a;b;".
     */
    private String joinImageUrls(String imageStr) {
        if (StringUtils2.isEmpty(imageStr))
            return "";
        List<TopicImage> topicImages = JsonParser.get().fromJson(imageStr, new TypeToken<List<TopicImage>>() {
        }.getType());
        if (StringUtils2.isEmpty(imageStr)) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        for (TopicImage topicImage : topicImages) {
            ret.append(topicImage.getImgUrl());
            ret.append(";");
        }
        return ret.toString();
    }

    /**
     * Inverse of joinImageUrls: "a;b;" splits into two entries because split drops trailing empty
     * strings, and each URL is used both as image and thumbnail. An input of ";" yields no entries
     * and returns null.
     */
    private String splitImageUrls(String imgUrls) {
        if (StringUtils2.isEmpty(imgUrls))
            return null;
        String[] urls = imgUrls.split(";");
        if (urls.length == 0) {
            return null;
        }
        List<TopicImage> topicImages = new ArrayList<>();
        for (String url : urls) {
            TopicImage topicImage = new TopicImage();
            topicImage.setImgUrl(url);
            topicImage.setLitimg(url);
            topicImages.add(topicImage);
        }
        return JsonParser.get().toJson(topicImages);
    }

    /**
     * Converts the server personnel list into local selection JSON by type: 1 adds a person, 2 a
     * group keyed by circle id with the picture as logo, 3 a department, 4 a class. Other types
     * are dropped, and an empty or absent list still yields the JSON of an empty selection.
     */
    private String convertPersonnelJson(String personnelStr) {
        ArrayList<NoticePersonnelInfo> personnelList = JsonParser.get()
                .fromJson(personnelStr, new TypeToken<ArrayList<NoticePersonnelInfo>>() {
                }.getType());
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        if (!CommonUtils.isAllEmpty(personnelList)) {
            for (NoticePersonnelInfo notificationPersonInfo : personnelList) {
                int type = notificationPersonInfo.getType();
                String name = notificationPersonInfo.getName();
                String puid = notificationPersonInfo.getPuid();
                String bbsid = notificationPersonInfo.getCircleId();
                String deptId = notificationPersonInfo.getDeptId();
                String clazzId = notificationPersonInfo.getClazzId();
                String photo = notificationPersonInfo.getPic();
                if (type == 1) {
                    ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
                    contactPersonInfo.setName(name);
                    contactPersonInfo.setPuid(puid);
                    contactPersonInfo.setPic(photo);
                    selPersonInfo.list_person.add(contactPersonInfo);
                } else if (type == 2) {
                    Group group = new Group();
                    group.setName(name);
                    group.setId(bbsid);
                    TopicImage groupImage = new TopicImage();
                    groupImage.setLitimg(photo);
                    group.setLogo_img(groupImage);
                    selPersonInfo.list_group.add(group);
                } else if (type == 3) {
                    ContactsDepartmentInfo department = new ContactsDepartmentInfo();
                    department.setName(name);
                    department.setId(deptId);
                    selPersonInfo.list_dept.add(department);
                } else if (type == 4) {
                    Clazz classInfo = new Clazz();
                    classInfo.name = name;
                    classInfo.id = clazzId;
                    selPersonInfo.list_clazz.add(classInfo);
                }
            }
        }
        String notificationStr = JsonParser.get().toJson(selPersonInfo);
        return notificationStr;
    }

    /**
     * Reverse of convertPersonnelJson: it returns an empty string when nothing is selected. An
     * entry of another class is still added, with only the defaults of a new NoticePersonnelInfo.
     */
    private String serializeReceivers(String jsonVal) {
        SelPersonInfo selPersonInfo = JsonParser.get().fromJson(jsonVal, SelPersonInfo.class);

        if (selPersonInfo == null) {
            return "";
        }

        ArrayList<SelReceiverInfo> selectList = selPersonInfo.getSelDataInfo();
        if (CommonUtils.isAllEmpty(selectList)) {
            return "";
        }
        List<NoticePersonnelInfo> personnels = new ArrayList<>();
        for (int i = 0; i < selectList.size(); i++) {
            SelReceiverInfo selObj = selectList.get(i);
            Object obj = selObj.getObj();
            NoticePersonnelInfo personnelInfo = new NoticePersonnelInfo();
            if (obj instanceof ContactPersonInfo) {
                ContactPersonInfo personInfo = (ContactPersonInfo) obj;
                personnelInfo.setType(1);
                personnelInfo.setName(personInfo.getName());
                personnelInfo.setPuid(personInfo.getPuid());
                personnelInfo.setPic(personInfo.getPic());
            } else if (obj instanceof Group) {
                Group group = (Group) obj;
                personnelInfo.setType(2);
                personnelInfo.setName(group.getName());
                personnelInfo.setCircleId(group.getId());
                if (group.getLogo_img() != null)
                    personnelInfo.setPic(group.getLogo_img().getLitimg());
            } else if (obj instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo department = (ContactsDepartmentInfo) obj;
                personnelInfo.setType(3);
                personnelInfo.setName(department.getName());
                personnelInfo.setDeptId(department.getId());
            } else if (obj instanceof Clazz) {
                Clazz clazzInfo = (Clazz) obj;
                personnelInfo.setType(4);
                personnelInfo.setName(clazzInfo.name);
                personnelInfo.setClazzId(clazzInfo.id);
            }
            personnels.add(personnelInfo);
        }

        return JsonParser.get().toJson(personnels);
    }

    /**
     * Filters the draft's rich text and blocks the calling thread for up to 3 * 60 * 1000 = 180000
     * ms until the filter calls back. It returns the draft with filtered text on success,
     * unchanged on failure, and null if the wait ends while the filter is still running.
     */
    private NoticeInfo prepareRtfContent(final NoticeInfo info) {
        if (info == null)
            return null;

        if (!StringUtils2.isEmpty(info.getRtf_content())) {
            waitingRtf = true;
            EditorTextFilter.getInstance(context).filter(info.getRtf_content(), new EditorTextFilter.Callback() {
                @Override
                public void onSuccess(String s, List<String> list) {
                    info.setRtf_content(s);
                    waitingRtf = false;
                    try {
                        synchronized (info) {
                            info.notifyAll();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    waitingRtf = false;
                    try {
                        synchronized (info) {
                            info.notifyAll();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Checked first so that a callback that already ran during filter() does not leave the
            // thread waiting for the full timeout.
            if (waitingRtf) {
                synchronized (info) {
                    try {
                        info.wait(3 * 60 * 1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Still true after the wait means a timeout or an interrupt; the null result makes
            // AttachmentUploadTask skip this draft.
            if (waitingRtf) {
                return null;
            }
        }
        return info;
    }

    /**
     * Runs prepareRtfContent on a pool thread, because it blocks, and delivers the draft or null
     * to the callback on the main thread.
     */
    private void prepareRtfAsync(final NoticeInfo info, final TaskCallback callback) {
        new AsyncTask<Void, Void, NoticeInfo>() {
            @Override
            public NoticeInfo doInBackground(Void... params) {
                if (StringUtils2.isEmpty(info.getRtf_content())) {
                    return info;
                }
                return prepareRtfContent(info);
            }

            @Override
            public void onPostExecute(NoticeInfo s) {
                super.onPostExecute(s);
                if (callback != null) {
                    callback.onPostExecute(s);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Second step of sending a draft: it starts any voice or video uploads still needed. If it
     * starts at least one, it releases the queue and relies on the upload listeners to resync this
     * draft later; otherwise it goes on to the content images.
     */
    private static final class AttachmentUploadTask extends TaskCallback2 {
        private final NoticeDraftSync draftSync;
        private final NoticeInfo info;

        public AttachmentUploadTask(NoticeDraftSync noticeDraftSync, NoticeInfo info) {
            draftSync = noticeDraftSync;
            this.info = info;
        }

        @Override
        public void onPostExecute(Object o) {
            // A null draft means the rich-text step timed out, so this draft is dropped and the
            // next queued one starts.
            if (info == null) {
                draftSync.sending = false;
                if (!draftSync.pendingUuids.isEmpty()) {
                    String nextUuid = draftSync.pendingUuids.remove(0);
                    draftSync.syncDraft(nextUuid);
                }
                return;
            }

            ArrayList<Attachment> attachments = info.getList_attachment();
            boolean hasNewVoice = false;
            if (attachments != null && !attachments.isEmpty()) {
                for (Attachment attachmentItem : attachments) {
                    if (attachmentItem.getAttachmentType() == 26) {
                        if (attachmentItem.getAtt_voice() != null && attachmentItem.getAtt_voice().getStatus() == 2) {
                            // status 2: skipped
                        } else {
                            // An upload is needed only when there is no remote objectId2 yet and a
                            // local file path exists. Otherwise the stale local path is cleared on
                            // the in-memory copy.
                            if (StringUtils2.isEmpty(attachmentItem.getAtt_voice().getObjectId2()) && StringUtils2.isEmpty(attachmentItem.getAtt_voice().getLocal_Path()) == false) {
                                UploadAttachment uploadAttachment = new UploadAttachment();
                                uploadAttachment.setAttachment(attachmentItem);
                                uploadAttachment.setIsUploaded(0);
                                uploadAttachment.setAttachmentType(26);
                                hasNewVoice = true;
                                // A new listener is attached to each upload.
                                NoteUploadHelper.getInstance(draftSync.context).upload(uploadAttachment, new VoiceUploadListener(this, uploadAttachment));
                            } else {
                                attachmentItem.getAtt_voice().setLocal_Path(null);
                            }
                        }
                    } else if (attachmentItem.getAttachmentType() == 29) {
                        if (attachmentItem.getAtt_video() != null && attachmentItem.getAtt_video().getStatus() == 2) {
                            // status 2: skipped
                        } else {
                            if (StringUtils2.isEmpty(attachmentItem.getAtt_video().getObjectId2()) && StringUtils2.isEmpty(attachmentItem.getAtt_video().getFile_path()) == false) {
                                UploadAttachment uploadAttachment = new UploadAttachment();
                                uploadAttachment.setAttachment(attachmentItem);
                                uploadAttachment.setIsUploaded(0);
                                uploadAttachment.setAttachmentType(29);
                                // Set for video uploads as well, so either kind ends this pass.
                                hasNewVoice = true;
                                AttachmentUploader
                                        .getInstance(draftSync.context)
                                        .addListener(new VideoUploadListener(this, uploadAttachment));
                                AttachmentUploader
                                        .getInstance(draftSync.context)
                                        .upload(uploadAttachment);
                            } else {
                                attachmentItem.getAtt_video().setFile_path(null);
                            }
                        }
                    }
                }
            }
            // The draft is not sent in this pass; the upload listeners post syncDraft for it, and
            // on that pass the uploaded entries have objectId2 or status 2 and are skipped.
            if (hasNewVoice) {
                draftSync.sending = false;
                if (!draftSync.pendingUuids.isEmpty()) {
                    String nextUuid = draftSync.pendingUuids.remove(0);
                    draftSync.syncDraft(nextUuid);
                }
            } else {
                // No upload was started, so the content images are uploaded next and then the
                // draft is sent.
                draftSync.checkNoteImages(info, new NoteContentSendTask(this));
            }
        }
    }

    /**
     * Final step of sending a draft: it builds a code to URL JSON map of the rich-text images that
     * have URLs and checks the size limits before calling sendNotice. The boolean from
     * checkNoteImages is ignored.
     */
    private static final class NoteContentSendTask extends TaskCallback2 {
        private final AttachmentUploadTask task;

        public NoteContentSendTask(AttachmentUploadTask attachmentUploadTask) {
            task = attachmentUploadTask;
        }

        @Override
        public void onPostExecute(Object o) {
            String imgs = "";
            String attachment = "";
            ContentItems contentItems = new ContentItems(task.draftSync.context);
            contentItems.setContentText(task.info.getRtf_content());
            List<NoteImage> list = contentItems.getNoteImages();
            if (list != null && list.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                for (NoteImage image : list) {
                    if (!StringUtils2.isEmpty(image.getImgUrl())) {
                        try {
                            jsonObject.put(image.getCode(), image.getImgUrl());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!StringUtils2.isEmpty(jsonObject.toString())) {
                    // A map longer than 65535 characters drops this draft for this pass and starts
                    // the next queued uuid, with no request sent.
                    if (jsonObject.toString().length() > MAX_TEXT_LENGTH) {
                        task.draftSync.sending = false;
                        if (!task.draftSync.pendingUuids.isEmpty()) {
                            String nextUuid = task.draftSync.pendingUuids.remove(0);
                            task.draftSync.syncDraft(nextUuid);
                        }
                        return;
                    }
                }
                // Set even when no image has a URL, in which case it is "{}".
                imgs = jsonObject.toString();
            }
            if (task.info.getAttachment() != null) {
                // The same 65535-character limit applies to the attachment string.
                if (task.info.getAttachment().length() > MAX_TEXT_LENGTH) {
                    task.draftSync.sending = false;
                    if (!task.draftSync.pendingUuids.isEmpty()) {
                        String nextUuid = task.draftSync.pendingUuids.remove(0);
                        task.draftSync.syncDraft(nextUuid);
                    }
                    return;
                }
                attachment = task.info.getAttachment();
            }
            String rtfContent = task.info.getRtf_content();
            // sendNotice's response handler releases sending and continues the queue.
            task.draftSync.sendNotice(task.info, imgs, attachment, rtfContent);
        }
    }

    /**
     * Listener for one voice upload through NoteUploadHelper. On success it writes the remote ids
     * into the stored draft, on finish it marks the entry with status 2, and each step posts a
     * resync of the draft. It acts on the attachment it was created with, not the one passed to
     * the callback.
     */
    private static final class VoiceUploadListener implements NoteEventListener {
        private final UploadAttachment uploadAttachment;
        private final AttachmentUploadTask task;

        public VoiceUploadListener(AttachmentUploadTask attachmentUploadTask, UploadAttachment attachment) {
            task = attachmentUploadTask;
            uploadAttachment = attachment;
        }

        @Override
        public void onProgress(UploadAttachment uAttachment, int progress,
                               int max) {

        }

        @Override
        public void onSuccess(UploadAttachment uAttachment) {
            task.draftSync.updateVoiceAttachment(task.info, uploadAttachment);
        }

        @Override
        public void onFinished(UploadAttachment uAttachment) {
            task.draftSync.markVoiceUploaded(task.info, uploadAttachment);
        }

        @Override
        public void onCancel(UploadAttachment attachment) {

        }

        @Override
        public void onStart(UploadAttachment attachment) {
        }
    }

    /**
     * Same as VoiceUploadListener for video, registered on the shared AttachmentUploader, so it
     * receives every upload's events: it acts on its own upload only, and removes itself when that
     * upload ends.
     */
    private static final class VideoUploadListener implements NoteEventListener {
        private final UploadAttachment uploadAttachment;
        private final AttachmentUploadTask task;

        public VideoUploadListener(AttachmentUploadTask attachmentUploadTask, UploadAttachment attachment) {
            task = attachmentUploadTask;
            uploadAttachment = attachment;
        }

        @Override
        public void onProgress(UploadAttachment uAttachment, int progress,
                               int max) {

        }

        @Override
        public void onSuccess(UploadAttachment uAttachment) {
            // A reference comparison: only the exact object handed to the uploader matches.
            if (uAttachment != uploadAttachment) return;
            task.draftSync.updateVideoAttachment(task.info, uploadAttachment);
        }

        @Override
        public void onFinished(UploadAttachment uAttachment) {
            if (uAttachment != uploadAttachment) return;
            // Removed before the draft is updated, so later events from other uploads no longer
            // reach this listener.
            AttachmentUploader.getInstance(task.draftSync.context).removeListener(this);
            task.draftSync.markVideoUploaded(task.info, uploadAttachment);
        }

        @Override
        public void onCancel(UploadAttachment attachment) {

        }

        @Override
        public void onStart(UploadAttachment attachment) {
        }
    }

    /**
     * Entry point for sending one draft by uuid. An empty uuid takes the next queued one, a busy
     * state queues it once, and a missing draft or one flagged as a normal save is skipped.
     * Otherwise the draft is either deleted remotely or run through the upload chain.
     */
    public void syncDraft(String uuid) {
        if (StringUtils2.isEmpty(uuid)) {
            // no uuid given: continue with the next pending draft
            if (!pendingUuids.isEmpty()) {
                uuid = pendingUuids.remove(0);
                syncDraft(uuid);
            }
            return;
        }
        if (sending) {
            if (!pendingUuids.contains(uuid)) {
                pendingUuids.add(uuid);
            }
            return;
        }
        final NoticeInfo info = noticeDao.getByUuid(uuid);
        // A draft removed from the store since it was queued, or one with isNormalSave 1, is not
        // sent.
        if (info == null || info.getIsNormalSave() == 1) {
            sending = false;
            // nothing to send for this draft, continue with the next pending one
            if (!pendingUuids.isEmpty()) {
                uuid = pendingUuids.remove(0);
                syncDraft(uuid);
            }
            return;
        }
        // Set before the asynchronous work starts, so calls from callbacks or from syncDrafts
        // queue behind this draft.
        sending = true;

        // A delete flag of 0 sends the content; any other value sends a remote delete.
        if (info.getDelete() == 0) {
            prepareRtfAsync(info, new AttachmentUploadTask(this, info));
        } else {
            deleteRemote(info);
        }
    }
}
