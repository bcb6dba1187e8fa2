/*
 * Opens DrawNoteActivity for an image item from the bridge message. The activity is started for a
 * result with request code 1200 so that the hosting activity can pick up the outcome. Non-image
 * types and a null message do nothing.
 */
package app.note.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.DrawNoteActivity;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.entity.PreviewItem;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import voicenote.controller.NoteModel;

public class DrawNoteAction implements NoteActionHandler {
    @Override
    public void execute(Context context, JSONObject bridgeObject, INoteDetailView iNoteDetailView, NoteModel noteModel) {
        if(bridgeObject==null){
            return;
        }
        // translateTypes maps the numeric fileType to an item type, and only IMAGE goes on.
        VoiceNoteItem.Type type = PreviewItem.translateTypes(bridgeObject.getInteger("fileType"));
        if (type == VoiceNoteItem.Type.IMAGE) {
            Activity activity=iNoteDetailView.getActivity();
            Intent intent = new Intent(activity, DrawNoteActivity.class);
            intent.putExtra("Image_Bg", bridgeObject.getString("url"));
            intent.putExtra("itemId", bridgeObject.getString("id"));
            // The whole message is also passed as a JSON string alongside its url and id, so the
            // drawing screen receives every field.
            intent.putExtra("objectData", bridgeObject.toJSONString());
            intent.putExtra("fromNote", "generalNote");
            // The result comes back to the host's onActivityResult under 1200, which keeps it
            // apart from the 1190 used by OpenImageEditAction.
            activity.startActivityForResult(intent, 1200);
        }
    }
}
