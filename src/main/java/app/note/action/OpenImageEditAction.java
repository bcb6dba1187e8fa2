/*
 * Opens ImageEditActivity for an image item in the bridge message and waits for a result under
 * request code 1190. It passes the item's url as "path", its id, and the full message JSON. Null
 * messages and non-image types are ignored.
 */
package app.note.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.ImageEditActivity;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.entity.PreviewItem;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import voicenote.controller.NoteModel;

public class OpenImageEditAction implements NoteActionHandler {
    @Override
    public void execute(Context context, JSONObject bridgeObject, INoteDetailView iNoteDetailView, NoteModel noteModel) {
        if(bridgeObject==null){
            return;
        }
        //打开图片编辑页面
        VoiceNoteItem.Type type = PreviewItem.translateTypes(bridgeObject.getInteger("fileType"));
        if (type == VoiceNoteItem.Type.IMAGE) {
            Activity activity=iNoteDetailView.getActivity();
            Intent intent = new Intent(activity, ImageEditActivity.class);
            // The url goes under the "path" key here, while DrawNoteAction sends the same url as
            // "Image_Bg".
            intent.putExtra("path", bridgeObject.getString("url"));
            intent.putExtra("itemId", bridgeObject.getString("id"));
            intent.putExtra("objectData", bridgeObject.toJSONString());
            // Request code 1190 lets the host tell this result apart from the drawing screen's
            // 1200.
            activity.startActivityForResult(intent, 1190);
        }
    }
}
