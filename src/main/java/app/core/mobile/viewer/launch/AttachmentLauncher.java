/*
 * Starts WebAppViewerActivity with the int "from" and the attachment's JSON text as the
 * "attachment" extra; the JSON is passed through unparsed.
 */
package app.core.mobile.viewer.launch;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens an attachment (its JSON) in the viewer.
 */
public class AttachmentLauncher {

    public static void launch(Context context, int from, String attachmentJson) {
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("attachment", attachmentJson);
        context.startActivity(intent);
    }
}
