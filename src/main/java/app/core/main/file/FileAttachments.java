/*
 * Picks the CloudDiskFile1 entries out of a raw list and converts them through CloudDiskUtils.
 */
package app.core.main.file;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.ArrayList;
import java.util.List;

import app.client.mobile.clouddisk.CloudDiskUtils;

/**
 * Attachments of the files chosen in the file manager.
 */
public class FileAttachments {

    public static List<Attachment> fromFileItems(ArrayList items) {
        List<CloudDiskFile1> files = new ArrayList<>();
        for (Object item : items) {
            // Other element types are dropped silently; the order is kept, and with no matches an
            // empty list is passed on.
            if (item instanceof CloudDiskFile1) {
                files.add((CloudDiskFile1) item);
            }
        }
        return CloudDiskUtils.toAttachments(files);
    }
}
