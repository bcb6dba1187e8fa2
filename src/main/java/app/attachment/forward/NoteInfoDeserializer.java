/*
 * Gson deserializer for NoteInfo: it maps the JSON with JsonParser, then, for rich-text notes,
 * attaches an EditorData built from extra fields of the same object.
 */
package app.attachment.forward;

import android.text.TextUtils;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.NoteInfo;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import app.common.json.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NoteInfoDeserializer implements JsonDeserializer<NoteInfo> {
    @Override
    public NoteInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null) {
            return null;
        }
        // Regular fields come from JsonParser's mapping; the fields below are read straight from
        // the JSON object.
        NoteInfo resultsMsg = JsonParser.get().fromJson(json, NoteInfo.class);
        JsonObject asJsonObject = json.getAsJsonObject();
        JsonElement rtf_content = asJsonObject.get("rtf_content");
        String rtf_content_str = null;
        if (rtf_content != null && !rtf_content.isJsonNull()) {
            rtf_content_str = rtf_content.getAsString();
        }
        // An EditorData is added only when isRtf is 1 or rtf_content holds text; otherwise the
        // mapped note is returned unchanged.
        if (resultsMsg.getIsRtf() != 1 && TextUtils.isEmpty(rtf_content_str)) return resultsMsg;
        EditorData editorData = new EditorData();
        editorData.setId(resultsMsg.getCid());
        editorData.setAttachmentList(resultsMsg.getAttachment());
        resultsMsg.setEditorData(editorData);
        editorData.setTitle(resultsMsg.getTitle());
        editorData.setContent(rtf_content_str);
        JsonElement describes = asJsonObject.get("describes");
        if (describes != null) {
            editorData.setDescribe(describes.getAsString());
        }
        // A non-empty logo becomes a one-item image list: "logo":"u" gives ["u"].
        JsonElement logo = asJsonObject.get("logo");
        if (logo != null) {
            String logoUrl = logo.getAsString();
            if (!TextUtils.isEmpty(logoUrl)) {
                ArrayList<String> imgList = new ArrayList<>();
                imgList.add(logoUrl);
                editorData.setImgList(imgList);
            }
        }
        return resultsMsg;
    }
}
