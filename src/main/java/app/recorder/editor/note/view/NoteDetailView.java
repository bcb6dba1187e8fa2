package app.recorder.editor.note.view;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.view.INoteDetailView;

/**
 * Note editor screen that applies the formats and cursor ranges sent by the editor page.
 */
public interface NoteDetailView extends INoteDetailView {

    void applyFormat(JSONObject format);

    void applyRange(JSONObject range);

    void applyRangeChange(JSONObject oldRange, JSONObject newRange);
}
