/*
 * Copies the message's "data" string to the system clipboard as a plain-text clip labelled "text".
 * A null message, a missing key or an empty string leaves the clipboard unchanged.
 */
package app.note.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import voicenote.controller.NoteModel;

public class CopyTextAction implements NoteActionHandler {
    @Override
    public void execute(Context context, JSONObject bridgeObject, INoteDetailView iNoteDetailView, NoteModel noteModel) {
        // TextUtils.isEmpty also treats null as empty, so a "data" key that holds null is skipped
        // as well.
        if(bridgeObject!=null&&bridgeObject.containsKey("data")&&!TextUtils.isEmpty(bridgeObject.getString("data"))){
            //copy
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            //将文本内容放到系统剪贴板里。
            cmb.setPrimaryClip(ClipData.newPlainText("text", bridgeObject.getString("data")));
        }
    }
}
