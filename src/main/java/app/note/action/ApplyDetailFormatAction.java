/*
 * Applies a bridge message to the note detail view in up to three steps, run in order: a format
 * taken from data.formater, then the cursor range from "range", then, when both "oldRange" and
 * "range" are present, a change from the old range to the new one. Each step runs only if its keys
 * exist, so a message may carry any subset of them. A null message does nothing, and the view must
 * be a NoteDetailView because it is cast at each call.
 */
package app.note.action;

import android.content.Context;

import app.recorder.editor.note.view.NoteDetailView;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import voicenote.controller.NoteModel;

/**
 * 设置笔记详情、数据格式
 */
public class ApplyDetailFormatAction  implements NoteActionHandler {

    @Override
    public void execute(Context context, JSONObject bridgeObject, INoteDetailView iNoteDetailView, NoteModel noteModel) {
        if(bridgeObject!=null){
            //设置笔记格式数据

            String urlhelper=bridgeObject.toString();
            if (bridgeObject.containsKey("data")) {
                JSONObject dataObject = bridgeObject.getJSONObject("data");
                // The format sits one level down, under data.formater, so a "data" object without
                // that key applies no format.
                if (dataObject != null && dataObject.containsKey("formater")) {
                    JSONObject formater = dataObject.getJSONObject("formater");
                    ((NoteDetailView) iNoteDetailView).applyFormat(formater);
                }
            }
            //设置光标内容
            if (bridgeObject != null && bridgeObject.containsKey("range")) {
                JSONObject rangeJson = bridgeObject.getJSONObject("range");
                ((NoteDetailView) iNoteDetailView).applyRange(rangeJson);
            }

            //删除内容,设置光标
            if (bridgeObject != null && bridgeObject.containsKey("oldRange") && bridgeObject.containsKey("range")) {
                // When both ranges are present, applyRange has already run with the new range
                // before applyRangeChange receives the old and new pair.
                JSONObject oldRange = bridgeObject.getJSONObject("oldRange");
                JSONObject newRange = bridgeObject.getJSONObject("range");
                ((NoteDetailView) iNoteDetailView).applyRangeChange(oldRange, newRange);
            }
        }
    }
}
