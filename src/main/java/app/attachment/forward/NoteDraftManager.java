/*
 * Keeps the signed-in account's local notes and its server drafts in step. syncDrafts pulls
 * changed drafts page by page from a stored update-time cursor. It merges them into NoteDao by
 * update time, then pushes each remaining local note through syncNote. syncNote handles one note
 * at a time, guarded by the uploading flag and the pendingCids queue: it cleans rich-text content,
 * starts voice or video uploads, uploads missing images off the main thread, then sends the note
 * text. Every exit clears uploading, and all but the upload-error path then pull the next queued
 * cid. saveNote is a separate one-shot upload outside that queue.
 */
package app.attachment.forward;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteDraft;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;

import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;
import app.core.editor.html.EditorTextFilter;
import app.chat.group.AttachmentUploader;
import app.chat.group.NoteUploadHelper;
import app.mobile.main.common.AppConstants;
import app.note.db.NoteDao;
import app.note.detail.NoteConstants;
import app.note.upload.Base64FileWriter;
import app.note.upload.ImageUploadUtil;
import app.note.upload.PrefUtils;
import app.common.task.TaskCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import app.common.util.StringUtils2;

public class NoteDraftManager {
    /**
     * Prefix of the cursor preference key; the puid is appended, so each account keeps its own
     * sync cursor.
     */
    public final static String LAST_UPDATE_TIME_KEY = "notedraft_last_update_time";
    public final static int MAX_IMAGE_DIMENSION = 1920;
    /**
     * Upper bound, in characters, for the image-map JSON and for the attachments string sent with
     * a note; a larger value makes that note skip the upload.
     */
    public final static int MAX_TEXT_LENGTH = 65535;
    public Context context;
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static NoteDraftManager instance;
    public NoteDao noteDao;
    /**
     * FIFO of cids that asked to sync while another upload was running; cids are added without
     * duplicates and always taken from index 0.
     */
    public List<String> pendingCids = new ArrayList<>();
    /**
     * True from the moment syncNote starts work on a note until that note's flow ends; while it is
     * set, other cids are queued instead of run.
     */
    public boolean uploading = false;
    /**
     * Blocks a second syncDrafts call while a page fetch is still in flight.
     */
    public boolean syncing = false;

    public NoteDraftManager(Context context) {
        this.context = context;
        noteDao = NoteDao.getInstance(context);
    }

    /**
     * The first call builds the instance with the application context, so the shared manager holds
     * no reference to the caller's screen; later calls ignore the argument.
     */
    public static NoteDraftManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDraftManager(context.getApplicationContext());
        }
        return instance;
    }

    //读取图片的旋转角度
    public static int readPictureDegree(String path) {
        // Maps the EXIF orientation tag to a clockwise rotation: ROTATE_90, ROTATE_180 and
        // ROTATE_270 give those degrees, while a normal, flipped or transposed orientation, a
        // missing file or an IOException all leave 0.
        int degree = 0;
        try {
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Pulls the server's draft changes since the stored cursor and merges them into NoteDao; after
     * the last page it pushes local notes upward. The syncing flag stops reentry.
     */
    public void syncDrafts() {
        if (syncing) {
            return;
        }
        // The puid is sent with the request and also keys the cursor preference.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        syncing = true;
        long lastUpdateTime = 0;
        // A stored cursor that fails to parse is removed, so the next sync starts from 0 as a full
        // fetch; this call also falls back to 0.
        try {
            String lastUpdateTimeStr = PrefUtils.getString(context, LAST_UPDATE_TIME_KEY + puid, "");
            if (!StringUtils2.isEmpty(lastUpdateTimeStr)) {
                lastUpdateTime = Long.parseLong(lastUpdateTimeStr);
            }
        } catch (Exception e) {
            PrefUtils.remove(context, LAST_UPDATE_TIME_KEY + puid);
        }
        // Each response is merged in the observer below; lastUpdateTime is the cursor that the
        // previous page returned as lastValue.
        ApiClient.forBaseUrl("https://note.example/").create(NoteApi.class).fetchDrafts(puid, null, 100, lastUpdateTime, 1000).observeForever(new Observer<ApiResponse<TDataList<NoteDraft>>>() {


            @Override
            public void onChanged(@Nullable ApiResponse<TDataList<NoteDraft>> response) {
                // Only a success with result 1 and non-null data merges anything. On success,
                // syncing is cleared even when the body is rejected, and it is also cleared on
                // error; any other response leaves it unchanged.
                if (response.isSuccess()) {
                    if (response.data != null && response.data.getResult() == 1) {
                        TList<NoteDraft> data = response.data.getData();
                        if (data != null) {
                            int lastPage = data.getLastPage();
                            String lastValue = data.getLastValue();
                            List<NoteDraft> list = data.getList();
                            if (list != null && !list.isEmpty()) {
                                for (NoteDraft noteDraft : list) {
                                    // A draft with neither noteCid nor cid can't be matched to a
                                    // local row, so it is skipped.
                                    if (StringUtils2.isEmpty(noteDraft.getNoteCid()) && StringUtils2.isEmpty(noteDraft.getCid())) {
                                        continue;
                                    }
                                    if (noteDraft.getDeleted() == 1) {
                                        // Copying cid into noteCid when only cid is set lets such
                                        // a draft still find its local row by noteCid.
                                        if (StringUtils2.isEmpty(noteDraft.getNoteCid()) && !StringUtils2.isEmpty(noteDraft.getCid())) {//兼容错误数据
                                            noteDraft.setNoteCid(noteDraft.getCid());
                                        }
                                        // A server-side deletion removes the local copy only if
                                        // one exists.
                                        if (noteDao.exist(noteDraft.getNoteCid())) {
                                            noteDao.delete(noteDraft.getNoteCid());
                                        }
                                    } else {
                                        if (StringUtils2.isEmpty(noteDraft.getNoteCid()) && !StringUtils2.isEmpty(noteDraft.getCid())) {//兼容错误数据
                                            noteDraft.setNoteCid(noteDraft.getCid());
                                        }
                                        // Rebuilt from the draft by draftToNote, so it already
                                        // carries isSync 1 and the draft's update time.
                                        Note localNote = noteDao.getNote(noteDraft.getNoteCid());
                                        Note serverNote = draftToNote(noteDraft);
                                        if (localNote != null) {
                                            // The server copy wins only when it is strictly newer:
                                            // server 1700 against local 1650 overwrites, while
                                            // equal times keep the local copy. Even a newer copy
                                            // is ignored when the local note is marked deleted or
                                            // still holds TEMP_CID, so unsent local state is not
                                            // lost.
                                            if (serverNote.getUpdateTime() > localNote.getUpdateTime()) {//新的覆盖旧的
                                                if (localNote.getDelete() != 1 && !StringUtils2.isEqual(localNote.getCid(), NoteConstants.TEMP_CID)) {
                                                    noteDao.save(serverNote);
                                                }
                                            }
                                        } else {
                                            // Drafts unknown locally are inserted as they are.
                                            noteDao.save(serverNote);
                                        }

                                    }
                                }
                            }
                            // Cleared before the recursive call below; otherwise syncDrafts would
                            // return at its guard and the next page would never load.
                            syncing = false;
                            // lastValue becomes the next cursor; an empty one keeps the previous
                            // cursor.
                            if (!StringUtils2.isEmpty(lastValue)) {
                                PrefUtils.putString(context, LAST_UPDATE_TIME_KEY + puid, lastValue);
                            }
                            // Any lastPage other than 1 means more pages remain; the recursive
                            // call reads the cursor just stored.
                            if (lastPage != 1) {
                                syncDrafts();
                            } else {
                                // After the final page, local notes go upward. A note whose title,
                                // content, attachments and temp attachments are all empty is
                                // removed; every other note goes to syncNote, which queues it
                                // while an upload runs.
                                List<Note> localNotes = noteDao.getLocalNotes();
                                if (localNotes != null && !localNotes.isEmpty()) {
                                    for (Note n : localNotes) {
                                        if (StringUtils2.isEmpty(n.getTitle()) && StringUtils2.isEmpty(n.getContent()) && StringUtils2.isEmpty(n.getAttachments()) && StringUtils2.isEmpty(n.getTempAttachment_str())) {
                                            noteDao.removeNote(n);
                                        } else {
                                            syncNote(n.getCid());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    syncing = false;
                } else if (response.isError()) {
                    syncing = false;
                }
            }
        });
    }

    /**
     * Uploads one note or queues it. An empty cid only pulls the next queued cid, so callers can
     * use it to drain the queue.
     */
    public void syncNote(String cid) {
        if (StringUtils2.isEmpty(cid)) {
            if (!pendingCids.isEmpty()) {
                syncNote(pendingCids.remove(0));
            }
            return;
        }
        // While another note uploads, the cid is queued once; TEMP_CID is never queued.
        if (uploading) {
            if (StringUtils2.isEqual(cid, NoteConstants.TEMP_CID)) return;
            if (!pendingCids.contains(cid)) {
                pendingCids.add(cid);
            }
            return;
        }
        final Note note = noteDao.getNote(cid);
        // A missing note, or one still in a normal save with a temp attachment, is skipped and the
        // queue advances.
        if (note == null || (note.getIsNormalSave() == 1 && note.getTempAttachment() != null)) {//正在保存不处理
            uploading = false;
            if (!pendingCids.isEmpty()) {
                syncNote(pendingCids.remove(0));
            }
            return;
        }
        // A uuid is assigned and saved before the upload, so later attempts for the same note send
        // the same uuid.
        if (StringUtils2.isEmpty(note.getNote_uuid())) {
            note.setNote_uuid(UUID.randomUUID().toString());
            noteDao.save(note);
        }
        // Set before any async step; each path below clears it again, otherwise later notes would
        // stay queued.
        uploading = true;
        // Notes not marked deleted go through cleaning, attachment and image steps. Deleted notes
        // go straight to uploadNote with del = 1 and no images, attachments or rich text.
        if (note.getDelete() == 0) {
            //处理附件
            cleanEditorContent(note, new TaskCallback() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onUpdateProgress(Object progress) {

                }

                @Override
                public void onPostExecute(Object result) {

                    if (note == null) {//不要了
                        uploading = false;
                        if (!pendingCids.isEmpty()) {
                            String cid = pendingCids.remove(0);
                            syncNote(cid);
                        }
                        return;
                    }
                    // Only attachment types 26 and 29 are checked here. An attachment with a local
                    // file and no objectId2 is handed to its uploader. Otherwise the stale local
                    // path is cleared on the in-memory attachment only; the note is not saved
                    // here.
                    ArrayList<Attachment> attachment = note.getAttachment();
                    boolean isAttachment = false;
                    if (attachment != null && !attachment.isEmpty()) {
                        for (Attachment att : attachment) {
                            if (att.getAttachmentType() == 26) {//音频文件
                                if (att.getAtt_voice() == null || att.getAtt_voice().getStatus() == 2) {//已经上传了
                                    continue;
                                } else if (TextUtils.isEmpty(att.getAtt_voice().getObjectId2()) && !TextUtils.isEmpty(att.getAtt_voice().getLocal_Path())) {//需要上传的
                                    UploadAttachment attachment1 = new UploadAttachment();
                                    attachment1.setAttachment(att);
                                    attachment1.setIsUploaded(0);
                                    attachment1.setId(note.getCid());
                                    attachment1.setFrom(AppConstants.UPLOAD_FROM_NOTE);
                                    attachment1.setAttachmentType(26);
                                    // Voice goes to NoteUploadHelper and video to
                                    // AttachmentUploader; both carry the note's cid as id.
                                    NoteUploadHelper.getInstance(context).upload(attachment1);
                                    isAttachment = true;
                                } else {
                                    att.getAtt_voice().setLocal_Path(null);
                                }

                            } else if (att.getAttachmentType() == 29) {
                                if (att.getAtt_video() == null || att.getAtt_video().getStatus() == 2) {//已经上传了
                                    continue;
                                } else if (TextUtils.isEmpty(att.getAtt_video().getObjectId2()) && !TextUtils.isEmpty(att.getAtt_video().getFile_path())) {//需要上传的
                                    UploadAttachment attachment1 = new UploadAttachment();
                                    attachment1.setAttachment(att);
                                    attachment1.setIsUploaded(0);
                                    attachment1.setId(note.getCid());
                                    attachment1.setFrom(AppConstants.UPLOAD_FROM_NOTE);
                                    attachment1.setAttachmentType(29);
                                    AttachmentUploader.getInstance(context).upload(attachment1);
                                    isAttachment = true;
                                } else {
                                    att.getAtt_video().setFile_path(null);
                                }
                            }
                        }
                    }
                    if (isAttachment) {//有附件需要上传
                        // If any attachment upload started, this round ends without sending the
                        // note text; the note stays unsynced and the queue moves on.
                        uploading = false;
                        if (!pendingCids.isEmpty()) {
                            String cid = pendingCids.remove(0);
                            syncNote(cid);
                        }
                        return;
                    }
                    //处理图片
                    prepareImages(note, new TaskCallback() {
                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onUpdateProgress(Object progress) {

                        }

                        @Override
                        public void onPostExecute(Object result) {
                            // A failed image upload leaves the note unsynced for the next sync;
                            // the queue continues.
                            if (!Boolean.TRUE.equals(result)) {
                                uploading = false;
                                if (!pendingCids.isEmpty()) {
                                    String cid = pendingCids.remove(0);
                                    syncNote(cid);
                                }
                                return;
                            }
                            // Content is parsed again after prepareImages. Only images that now
                            // have a URL go into imgs, keyed by image code, e.g. {"code1":"url1"}.
                            // Images still without a URL (no local file) are left out of the upload.
                            ContentItems contentItems = new ContentItems(context);
                            contentItems.setContentText(note.getContent());
                            List<NoteImage> images = contentItems.getNoteImages();
                            // Images without a URL are gathered in errorImages and left out of
                            // imgs.
                            List<NoteImage> errorImages = new ArrayList<>();
                            String imgs = "";
                            if (images != null && images.size() > 0) {
                                JSONObject jsonObject = new JSONObject();
                                for (NoteImage img : images) {
                                    if (TextUtils.isEmpty(img.getImgUrl())) {
                                        errorImages.add(img);
                                    } else {
                                        try {
                                            jsonObject.put(img.getCode(), img.getImgUrl());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The JSON must fit MAX_TEXT_LENGTH. For example, 700 images at
                                // about 100 characters per entry give roughly 70,000 characters,
                                // so the note is not sent and the queue moves on.
                                if (TextUtils.isEmpty(jsonObject.toString()) || jsonObject.toString().length() <= MAX_TEXT_LENGTH) {
                                    imgs = jsonObject.toString();
                                } else {//这个图片太多了
                                    uploading = false;
                                    if (!pendingCids.isEmpty()) {
                                        String cid = pendingCids.remove(0);
                                        syncNote(cid);
                                    }
                                    return;
                                }
                            }
                            String attachments = "";
                            if (note.getAttachments() != null) {
                                // An attachments string longer than 65535 characters stops the
                                // upload in the same way.
                                if (note.getAttachments().length() > MAX_TEXT_LENGTH) {
                                    uploading = false;
                                    if (!pendingCids.isEmpty()) {
                                        String cid = pendingCids.remove(0);
                                        syncNote(cid);
                                    }
                                    return;
                                }
                                attachments = note.getAttachments();
                            }
                            // The rich-text HTML goes separately as rtf_content; it is null when
                            // the note has no EditorData.
                            String editorContent = null;
                            if (note.getEditorData() != null) {
                                editorContent = note.getEditorData().getContent();
                            }
                            // The final 0 is del, so the server stores the note rather than
                            // deleting it.
                            uploadNote(AccountManager.getInstance().getAccount().getPuid(), note.getNote_uuid(), note.getCid(), note.getNotebookCid(), note.getTitle(), note.getContent(), imgs, attachments, editorContent, note.getIsRtf(), 0);//上传
                        }
                    });

                }
            });
        } else {
            // On a result of 1, uploadNote then removes the local row for this cid.
            uploadNote(AccountManager.getInstance().getAccount().getPuid(), note.getNote_uuid(), note.getCid(), note.getNotebookCid(), note.getTitle(), note.getContent(), null, null, null, note.getIsRtf(), 1);//上传
        }
    }

    /**
     * Maps a server draft to a local Note: the draft's cid becomes note_uuid and its noteCid
     * becomes the local cid. editStatus is set to 5 and isSync to 1. For an isRtf 1 draft, an
     * EditorData keyed by noteCid holds the HTML in content and the plain text in noteContent.
     */
    private Note draftToNote(NoteDraft noteDraft) {
        Note note = new Note();
        note.setUpdateTime(noteDraft.getUpdateTime());
        note.setCreateTime(noteDraft.getCreateTime());
        note.setEditStatus(5);
        note.setImgs(noteDraft.getImgs());
        note.setNote_uuid(noteDraft.getCid());
        note.setCid(noteDraft.getNoteCid());
        note.setAttachment(noteDraft.getAttachment());
        note.setNotebookCid(noteDraft.getNotebookCid());
        if (noteDraft.getIsRtf() == 1) {
            EditorData editorData = new EditorData();
            editorData.setId(noteDraft.getNoteCid());
            editorData.setContent(noteDraft.getRtf_content());
            editorData.setNoteContent(noteDraft.getContent());
            editorData.setTitle(noteDraft.getTitle());
            editorData.setAttachmentList(noteDraft.getAttachment());
            note.setEditorId(noteDraft.getNoteCid());
            note.setEditorData(editorData);
        }
        note.setContent(noteDraft.getContent());
        note.setTitle(noteDraft.getTitle());
        note.setDelete(noteDraft.getDeleted());
        note.setIsSync(1);
        note.setUserId(AccountManager.getInstance().getAccount().getUid());
        return note;
    }

    /**
     * On result 1, the local row is deleted when del is 1 and marked synced otherwise. Any success
     * response, whatever its result, clears uploading and pulls the next queued cid. On error only
     * uploading is cleared, so queued cids wait for the next syncNote call.
     */
    private void uploadNote(String puid, String uuid, String cid, String notebookCid, String title, String content, String imgs, String attachment, String rtf_content, int isRtf, int del) {
        ApiClient.forBaseUrl("https://note.example/").create(NoteApi.class).uploadNote(puid, uuid, cid, notebookCid, title, content, imgs, attachment, rtf_content, isRtf, del, 0).observeForever(new Observer<ApiResponse<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<String>> response) {
                if (response.isSuccess()) {
                    if (response.data != null && response.data.getResult() == 1) {
                        if (del == 1) {
                            noteDao.delete(cid);
                        } else {
                            noteDao.updateSyncStatus(1, cid);
                        }
                    }
                    uploading = false;
                    if (!pendingCids.isEmpty()) {
                        String cid = pendingCids.remove(0);
                        syncNote(cid);
                    }
                } else if (response.isError()) {
                    uploading = false;
                }
            }
        });
    }


    /**
     * Uploads the images in the note's content that lack a URL on the thread pool. The callback
     * gets the Boolean on the main thread: true when nothing failed.
     */
    private void prepareImages(Note note, TaskCallback callback) {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            public Boolean doInBackground(Void... params) {
                ContentItems contentItems = new ContentItems(context);
                contentItems.setContentText(note.getContent());
                List<NoteImage> noteImages = contentItems.getNoteImages();
                // Returns true early in three cases: no images, editStatus 2, or every image
                // already has a URL.
                if (noteImages.isEmpty()) {
                    return true;
                }
                if (note.getEditStatus() == 2) {
                    return true; // 编辑状态为2时不上传图片
                }

                List<TopicImage> imageList = new ArrayList<>();
                if (noteImages != null && noteImages.size() > 0) {
                    for (NoteImage img : noteImages) {
                        if (TextUtils.isEmpty(img.getImgUrl()))//没有上传的图片
                            imageList.add(img);
                    }
                }

                if (imageList.isEmpty()) {
                    return true; // 没有图片需要处理，直接返回
                }
                boolean success = true;
                // An image with no local path, or whose file is gone, is skipped without counting
                // as a failure; it keeps no URL and syncNote later leaves it out of imgs.
                while (imageList.size() > 0) {
                    NoteImage noteImage = (NoteImage) imageList.get(0);
                    imageList.remove(0);
                    if (TextUtils.isEmpty(noteImage.getLocalPath())) {
                        continue;
                    }
                    try {
                        File file = new File(noteImage.getLocalPath());
                        if (!file.exists()) {
                            continue;
                        }
                        // The limit is 200 * 1024 = 204800 bytes. A 300 KB photo not marked
                        // original is compressed first; a 150 KB one is uploaded as it is. An
                        // empty compress result is skipped, and a compressed path that doesn't
                        // exist counts as a failure.
                        if (!noteImage.isUploadOriginal() && file.length() > 200 * 1024) {     //大于200k才压缩
                            String info = Base64FileWriter.compressImage(noteImage.getLocalPath());
                            if (TextUtils.isEmpty(info)) {
                                continue;
                            }
                            File compressFiles = new File(info);
                            if (compressFiles.exists()) {
                                noteImage.setLocalPath(info);
                            } else {
                                success = false;
                                continue;
                            }
                        }
                        // A failure doesn't stop the loop; the other images still upload, and the
                        // method returns false at the end.
                        String imgUrl = ImageUploadUtil.uploadNoteImage(context, noteImage);
                        if (TextUtils.isEmpty(imgUrl)) {//上传失败
                            success = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        success = false;
                    }
                }
                return success;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (callback != null)
                    callback.onPostExecute(aBoolean);

            }
        };
        // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of on the default
        // serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Filters the rich-text HTML through EditorTextFilter off the main thread and writes the
     * result back into the same EditorData. A note without EditorData passes through unchanged,
     * and text that filters to empty yields null for the callback.
     */
    public void cleanEditorContent(Note note, TaskCallback callback) {
        AsyncTask<Void, Void, Note> asyncTask = new AsyncTask<Void, Void, Note>() {

            @Override
            public Note doInBackground(Void... params) {
                if (note.getEditorData() == null) {
                    return note;
                }
                String text = EditorTextFilter.getInstance(context).filter(note.getEditorData().getContent());
                if (StringUtils2.isEmpty(text)) {
                    return null;
                }
                note.getEditorData().setContent(text);
                return note;
            }

            @Override
            public void onPostExecute(Note aBoolean) {
                super.onPostExecute(aBoolean);
                if (callback != null)
                    callback.onPostExecute(aBoolean);
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The first decode with inJustDecodeBounds reads only the dimensions. The divisor is the
     * shorter side divided by 1920, rounded down: a 6000×4000 image gives 4000 / 1920 = 2, while
     * 4032×3024 gives 1, so it decodes at full size.
     */
    public Bitmap decodeSampledBitmap(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int reqWidth = MAX_IMAGE_DIMENSION;
        int reqHeight = MAX_IMAGE_DIMENSION;
        int realW = options.outWidth;
        int realH = options.outHeight;
        int inSampleSize = 1;
        if (realH < realW) {
            if (realH > reqHeight)
                inSampleSize = realH / reqHeight;
        } else {
            if (realW > reqWidth)
                inSampleSize = realW / reqWidth;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The context must be a LifecycleOwner, since the observer is bound to its lifecycle; the
     * result is passed to callback when callback isn't null.
     */
    public void observeUploadResult(Context context, Observer<ApiResponse<TData<String>>> callback) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        ApiClient.forBaseUrl("https://note.example/").create(NoteApi.class).getUploadResult(puid).observe((LifecycleOwner) context, new Observer<ApiResponse<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<String>> response) {
                if (callback != null) {
                    callback.onChanged(response);
                }

            }
        });
    }

    /**
     * One-shot upload outside the sync queue: it neither reads nor sets uploading or pendingCids
     * and uploads no images, so only images that already have a URL are sent.
     */
    public void saveNote(final Note note) {
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            public String doInBackground(Void... params) {
                ContentItems contentItems = new ContentItems(context);
                contentItems.setContentText(note.getContent());
                List<NoteImage> noteImages = contentItems.getNoteImages();
                List<NoteImage> imageList = new ArrayList<>();
                String imgs = "";
                if (noteImages != null && noteImages.size() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    for (NoteImage img : noteImages) {
                        if (TextUtils.isEmpty(img.getImgUrl())) {
                            imageList.add(img);
                        } else {
                            try {
                                jsonObject.put(img.getCode(), img.getImgUrl());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Same 65535 limit; a null return tells onPostExecute to drop the save.
                    if (TextUtils.isEmpty(jsonObject.toString()) || jsonObject.toString().length() <= MAX_TEXT_LENGTH) {
                        imgs = jsonObject.toString();
                    } else {//这个图片太多了
                        return null;
                    }
                }
                return imgs;
            }

            @Override
            public void onPostExecute(String imgs) {
                super.onPostExecute(imgs);
                if (imgs == null) return;
                String attachments = "";
                if (note.getAttachments() != null) {
                    // An oversized attachments string also drops the save, with no upload.
                    if (note.getAttachments().length() > MAX_TEXT_LENGTH) {
                        return;
                    }
                    attachments = note.getAttachments();
                }
                String editorContent = null;
                if (note.getEditorData() != null) {
                    editorContent = note.getEditorData().getContent();
                }
                // The uuid is set only on this in-memory note; unlike syncNote, this method does
                // not save it to noteDao.
                if (StringUtils2.isEmpty(note.getNote_uuid())) {
                    note.setNote_uuid(UUID.randomUUID().toString());
                }
                uploadNoteQuietly(AccountManager.getInstance().getAccount().getPuid(), note.getNote_uuid(), note.getCid(), note.getNotebookCid(), note.getTitle(), note.getContent(), imgs, attachments, editorContent, note.getIsRtf(), 0);//上传
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Calls the same endpoint as uploadNote but with a last argument of 1. The observer ignores
     * every response, so neither the local sync status nor the queue changes.
     */
    private void uploadNoteQuietly(String puid, String uuid, String cid, String notebookCid, String title, String content, String imgs, String attachment, String rtf_content, int isRtf, int del) {
        ApiClient.forBaseUrl("https://note.example/").create(NoteApi.class).uploadNote(puid, uuid, cid, notebookCid, title, content, imgs, attachment, rtf_content, isRtf, del, 1).observeForever(new Observer<ApiResponse<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<TData<String>> response) {

            }
        });
    }
}
