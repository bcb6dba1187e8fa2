package app.core.mobile.clouddisk;

import android.content.Context;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

/**
 * Chooses a folder of the cloud disk. The disk's screens are the cloud area's; until one is
 * chosen there the choice ends as cancelled.
 */
public class CloudDiskSelector {

    public static void select(Context context, CloudDiskSelectListener listener) {
        listener.onCancel();
    }

    public interface CloudDiskSelectListener {
        void onSelected(CloudDiskFile1 drive, CloudDiskFile1 folder);

        void onCancel();
    }
}
