/*
 * Saves the note described by a bridge message's "data" object. It builds a NoteInfo from the
 * HTML, type flags and abstract in that object, the signed-in user from shared preferences and the
 * location from the NoteModel. It then stores the note locally through AudioUploadTask, starts
 * UploadService for the note id and reports success to the view. A new note, meaning one whose
 * model has no NoteInfo yet, gets a fresh id and creation time, while an existing one keeps both.
 * Nothing happens if the message is null or lacks "data".
 */
package app.note.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.data.AudioUploadTask;
import app.recorder.editor.note.view.NoteDetailView;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.UploadService;
import voicenote.controller.NoteModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class SaveNoteAction implements NoteActionHandler {
    @Override
    public void execute(final Context context, final JSONObject bridgeObject, final INoteDetailView iNoteDetailView, final NoteModel noteModel) {
        if (bridgeObject != null && bridgeObject.containsKey("data")) {
            String urlhelper = bridgeObject.toString();
            SharedPreferences sp = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
            JSONObject dataObject = bridgeObject.getJSONObject("data");
            JSONObject content = new JSONObject();

            //如果没有输入标题 则生成一个标题 由来源-月份-时间组成
            String dataTitle = dataObject.getString("title");
            if (TextUtils.isEmpty(dataTitle)) {
                // The fallback title is the text_note string, an underscore, then the current time
                // formatted as MM-dd HH:mm.
                dataTitle = context.getResources().getString(R.string.text_note) + "_" + new SimpleDateFormat("MM-dd HH:mm").format(new Date());
            }

            //　内容'相关类型 包含视频，音轨,文件，图片，超链接 {(0:不是 1：是)'}
            content.put("isvideo", dataObject.getString("isvideo"));
            content.put("isfile", dataObject.getString("isfile"));
            // islink is always stored as "0", while the other flags are copied from data as
            // strings, and the HTML body goes under "content".
            content.put("islink", "0");
            content.put("ispic", dataObject.getString("ispic"));
            content.put("isaudio", dataObject.getString("isaudio"));
            content.put("isnote", dataObject.getString("isnote"));
            content.put("isplaintext", dataObject.getString("isplaintext"));
            content.put("content", dataObject.getString("html"));

            final NoteInfo noteInfo = new NoteInfo();
            // AudioUploadTask serves here only as the local note store, used for lookup, delete
            // and save.
            final AudioUploadTask mAudioTask = new AudioUploadTask(context);

            // 只有新建笔记保存时特殊处理下
            String objNoteId;
            // No NoteInfo in the model means the note has never been saved. It therefore gets a
            // new id, "voice_" followed by a UUID with its dashes removed (32 hex characters), and
            // a creation time of now in yyyy-MM-dd HH:mm:ss.
            if (noteModel.getNoteInfo() == null) {
                objNoteId = "voice_" + UUID.randomUUID().toString().replaceAll("-", "");
                noteInfo.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            } else {
                // An existing note keeps its id and creation time, so saving it again replaces its
                // record instead of adding a second one.
                noteInfo.setCreateTime(noteModel.getNoteInfo().getCreateTime());
                objNoteId = noteModel.getNoteInfo().getNoteId();
            }

            noteInfo.setNoteId(objNoteId);
            noteInfo.setTitle(dataTitle);
            // The note type is read from the view, which therefore must be a NoteDetailView.
            noteInfo.setNoteType(((NoteDetailView)iNoteDetailView).getNoteType());
            noteInfo.setAbstractText(dataObject.getString("abstracttext"));
            noteInfo.setObjectvalue(dataObject.getString("objectvalue"));
            // The user id and name fall back to empty strings when the shared preferences do not
            // hold them.
            noteInfo.setUserId(sp.getString("login_user_id", ""));
            noteInfo.setUsername(sp.getString("login_user_personal_name", ""));
            noteInfo.setStatu(1);
            // The content JSON built above is stored in its string form.
            noteInfo.setContent(content.toString());
            noteInfo.setGps(noteModel.getCoordinates());
            noteInfo.setGeographyid(noteModel.getAddress());

            // findNote is given the whole NoteInfo. When a record is found, it is deleted by note
            // id before the save, so the local store ends up with one copy of this note.
            NoteInfo oldNote = mAudioTask.findNote(noteInfo);
            // 本地保存草稿
            if (oldNote != null) {
                mAudioTask.deleteNote(noteInfo.getNoteId());
                mAudioTask.saveNote(noteInfo);
            } else {
                mAudioTask.saveNote(noteInfo);
            }

            // The upload service starts only after the local save and is given just the note id.
            UploadService.start(context, objNoteId);
            ((NoteDetailView)iNoteDetailView).showResult(true,new Intent());
        }
    }
}
