/*
 * Opens a viewer chosen by the item type in the bridge message. Images go to ViewImageActivity;
 * documents, voice and other files go to ViewSourceWebActivity; folders go to FolderDetailActivity
 * and videos go to PlayVideoActivity. The numeric fileType is first mapped through
 * PreviewItem.translateTypes, and each branch copies the url, title and objectId fields it needs
 * into its intent. Unlike the edit actions, every screen is started without waiting for a result,
 * and a null message or any other type opens nothing.
 */
package app.note.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.FolderDetailActivity;
import com.selnevio.recordereditor.activity.PlayVideoActivity;
import com.selnevio.recordereditor.activity.ViewImageActivity;
import com.selnevio.recordereditor.activity.ViewSourceWebActivity;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.entity.PreviewItem;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import voicenote.controller.NoteModel;

import java.io.Serializable;
import java.util.ArrayList;

public class OpenPreviewAction implements NoteActionHandler {
    @Override
    public void execute(Context context, JSONObject bridgeObject, INoteDetailView iNoteDetailView, NoteModel noteModel) {

        if(bridgeObject!=null){
            VoiceNoteItem.Type type = PreviewItem.translateTypes(bridgeObject.getInteger("fileType"));
            if (type == VoiceNoteItem.Type.IMAGE) {
                Activity activity=iNoteDetailView.getActivity();
                // The image viewer takes a list and a start index, so the single url becomes a
                // one-element list that is shown from index 0.
                ArrayList<String> para1 = new ArrayList<>();
                para1.add(bridgeObject.getString("url"));
                Intent intent = new Intent(activity, ViewImageActivity.class);
                intent.putStringArrayListExtra("images", para1);
                intent.putExtra("current", 0);
                activity.startActivity(intent);
            } else if (type == VoiceNoteItem.Type.DOCUMENT||type == VoiceNoteItem.Type.OTHER||type == VoiceNoteItem.Type.VOICE) {
                Activity activity=iNoteDetailView.getActivity();
                // Document, other and voice items share the web viewer, which gets the url, the
                // title, and the objectId under the key resId.
                Intent intent = new Intent(activity, ViewSourceWebActivity.class);
                intent.putExtra("url", bridgeObject.getString("url"));
                intent.putExtra("title", bridgeObject.getString("title"));
                intent.putExtra("resId", bridgeObject.getString("objectId"));
                activity.startActivity(intent);
            } else if (type == VoiceNoteItem.Type.FOLDER) {

                // The folder screen takes a whole VoiceNoteItem rather than separate extras, so
                // one is built from objectId and title with its type set to FOLDER.
                VoiceNoteItem fileNoteItem = new VoiceNoteItem();
                fileNoteItem.setResId(bridgeObject.getString("objectId"));
                fileNoteItem.setFileName(bridgeObject.getString("title"));
                fileNoteItem.setFileType(VoiceNoteItem.Type.FOLDER);
                Activity activity=iNoteDetailView.getActivity();
                Intent intent = new Intent(activity, FolderDetailActivity.class);
                // The cast selects the Serializable overload of putExtra, so the item is sent in
                // serialized form.
                intent.putExtra("item", (Serializable) fileNoteItem);
                activity.startActivity(intent);
            } else if (type == VoiceNoteItem.Type.VIDEO) {
                Activity activity=iNoteDetailView.getActivity();
                Intent intent = new Intent(activity, PlayVideoActivity.class);
                String url = bridgeObject.getString("url");
                // TextUtils.isEmpty covers both a missing url and an empty one; in either case the
                // user sees a short loading toast and playback is not started.
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(activity, activity.getString(R.string.note_detail_data_loading), Toast.LENGTH_SHORT).show();
                } else {
                    intent.putExtra("url", url);
                    intent.putExtra("title", bridgeObject.getString("title"));
                    intent.putExtra("resId", bridgeObject.getString("objectId"));
                    activity.startActivity(intent);
                }
            }
        }

    }
}
