/*
 * Runs the same three ordered steps as ApplyDetailFormatAction, except that the format object is
 * read from "formater" at the top level of the message rather than from inside "data". Format,
 * range and the old-to-new range change are applied to the NoteDetailView, each only when its keys
 * are present.
 */
package app.note.action;

import android.content.Context;

import app.recorder.editor.note.view.NoteDetailView;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import voicenote.controller.NoteModel;

public class ApplyFormatAction implements NoteActionHandler {
    @Override
    public void execute(Context context, JSONObject bridgeObject, INoteDetailView iNoteDetailView, NoteModel noteModel) {
        if(bridgeObject!=null){
            //设置笔记格式数据
            String urlhelper=bridgeObject.toString();
            if (bridgeObject != null && bridgeObject.containsKey("formater")) {
                // The top-level "formater" object goes straight to applyFormat, with no "data"
                // wrapper and no null check.
                JSONObject formater = bridgeObject.getJSONObject("formater");
                ((NoteDetailView) iNoteDetailView).applyFormat(formater);
            }
            //设置光标内容
            if (bridgeObject != null && bridgeObject.containsKey("range")) {
                JSONObject rangeJson = bridgeObject.getJSONObject("range");
                ((NoteDetailView) iNoteDetailView).applyRange(rangeJson);
            }

            //删除内容,设置光标
            if (bridgeObject != null && bridgeObject.containsKey("oldRange") && bridgeObject.containsKey("range")) {
                // With both keys present, applyRange above has already moved the cursor to the new
                // range before this call gets both ranges.
                JSONObject oldRange = bridgeObject.getJSONObject("oldRange");
                JSONObject newRange = bridgeObject.getJSONObject("range");
                ((NoteDetailView) iNoteDetailView).applyRangeChange(oldRange, newRange);
            }
        }
    }
}
