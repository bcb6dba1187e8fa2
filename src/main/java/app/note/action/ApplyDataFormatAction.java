/*
 * Passes the message's "data" object unchanged to the note detail view's applyFormat. A null
 * message or one without "data" does nothing, and the view must be a NoteDetailView because it is
 * cast before use.
 */
package app.note.action;

import android.content.Context;

import app.recorder.editor.note.view.NoteDetailView;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import voicenote.controller.NoteModel;

/**
 * 加载笔记数据
 */
public class ApplyDataFormatAction   implements NoteActionHandler {

    @Override
    public void execute(Context context, JSONObject bridgeObject, INoteDetailView iNoteDetailView, NoteModel noteModel) {
        if(bridgeObject!=null){
            //设置笔记格式数据
            if (bridgeObject.containsKey("data")) {
                // Here the whole "data" object is the format, with no "formater" lookup below it.
                JSONObject  dataObject = bridgeObject.getJSONObject("data");
                ((NoteDetailView) iNoteDetailView).applyFormat(dataObject);
            }
        }
    }
}
