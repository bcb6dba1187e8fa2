/*
 * Converts one cloud disk file by passing it as a one-element list to CloudDiskUtils.toAttachments
 * and taking the first result, or null when that list comes back empty.
 */
package app.core.mobile.clouddisk;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.Collections;
import java.util.List;

import app.client.mobile.clouddisk.CloudDiskUtils;

/**
 * Turns cloud disk files into attachments.
 */
public class CloudFileConverter {

    public static Attachment toAttachment(CloudDiskFile1 file) {
        List<Attachment> attachments = CloudDiskUtils.toAttachments(Collections.singletonList(file));
        return attachments.isEmpty() ? null : attachments.get(0);
    }
}
