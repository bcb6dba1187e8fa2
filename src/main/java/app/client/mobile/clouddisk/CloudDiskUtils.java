/*
 * Static helpers that convert cloud-disk entries between forms (attachments, Resource objects,
 * JSON lists, freshly uploaded local files) and answer questions about an entry from its fields:
 * restype, cloudType, shareInfo and its rw part, filetype and suffix. They share no state. Several
 * checks build on one another: isInviteShared on isRwShared, isPersonalShare on isCreatedShare,
 * and isShareDisabled on isLockedFolder. toResource and toCloudDiskFile form a pair, because the
 * file is stored as JSON in the resource's content.
 */
package app.client.mobile.clouddisk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.core.mobile.forward.ForwardHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud disk helpers.
 */
public class CloudDiskUtils {

    /** The files as cloud disk attachments (type 18). */
    public static List<Attachment> toAttachments(List<CloudDiskFile1> files) {
        // Converts each file through ForwardHelper.toAttachment and keeps the input order. An
        // empty input gives an empty list.
        List<Attachment> attachments = new ArrayList<>();
        for (CloudDiskFile1 file : files) {
            attachments.add(ForwardHelper.toAttachment(file));
        }
        return attachments;
    }

    /**
     * The cloud disk files of a JSON array, or of the "info" of a page's message
     * ({"typeflag":...,"info":[...]}), each owned by the account's puid where it names none;
     * null when value holds no such array.
     */
    public static ArrayList<CloudDiskFile1> parseFiles(String value, Account account) {
        // An object wrapper is unwrapped to its "info" value. For {"typeflag":1,"info":[{...}]},
        // optString returns the array's JSON text. A missing "info" gives "", which then fails the
        // "[" check and yields null.
        if (value != null && value.trim().startsWith("{")) {
            try {
                value = new JSONObject(value).optString("info");
            } catch (JSONException e) {
                return null;
            }
        }
        if (value == null || !value.trim().startsWith("[")) {
            return null;
        }
        ArrayList<CloudDiskFile1> files;
        try {
            // Gson reports malformed JSON as RuntimeException subclasses, so any parse failure
            // returns null instead of throwing.
            files = JsonParser.get().fromJson(value, new TypeToken<ArrayList<CloudDiskFile1>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
        // An empty array is also reported as null, so callers only have to handle null.
        if (files == null || files.isEmpty()) {
            return null;
        }
        for (CloudDiskFile1 file : files) {
            // Entries without a puid are given the account's puid. The account is only read when
            // at least one file is returned.
            if (file.getPuid() == null) {
                file.setPuid(account.getPuid());
            }
        }
        return files;
    }

    /** A local file just uploaded into folder of the account's cloud disk. */
    public static CloudDiskFile1 toAttClouddisk(File file, String folder, Account account) {
        CloudDiskFile1 cloudFile = new CloudDiskFile1();
        cloudFile.setName(file.getName());
        // The size is the byte length as a decimal string. File.length() gives 0 for a file that
        // does not exist.
        cloudFile.setSize(String.valueOf(file.length()));
        cloudFile.setIsfile(true);
        cloudFile.setParentPath(folder);
        cloudFile.setPuid(account.getPuid());
        return cloudFile;
    }

    /** The cloud disk file that a cloud disk resource's content holds as JSON; null when none. */
    public static CloudDiskFile1 toCloudDiskFile(Resource resource) {
        try {
            // Returns null when the content fails to parse as a CloudDiskFile1.
            return JsonParser.get().fromJson(resource.getContent(), CloudDiskFile1.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The cloud disk file as a cloud disk resource (catalog 100000019) of the account; toCloudDiskFile reads it back. */
    public static Resource toResource(CloudDiskFile1 file, Account account) {
        Resource resource = new Resource();
        resource.setCataid("100000019");
        // The entry's resid becomes the resource key. The whole file is stored as JSON in the
        // content, which toCloudDiskFile parses back.
        resource.setKey(file.getResid());
        resource.setOwner(account.getPuid());
        resource.setContent(JsonParser.get().toJson(file));
        return resource;
    }

    /** Where the file lies on its disk: its path, or its folder's path and its name. */
    public static String getFolderPath(CloudDiskFile1 file) {
        // A non-empty filepath wins. Otherwise the path is built from parent and name: "/docs"
        // plus "a.pdf" gives "/docs/a.pdf", "/docs/" gives the same, and a null parent gives
        // "/a.pdf".
        if (file.getFilepath() != null && !file.getFilepath().isEmpty()) {
            return file.getFilepath();
        }
        String parent = file.getParentPath() == null ? "" : file.getParentPath();
        return parent.endsWith("/") ? parent + file.getName() : parent + "/" + file.getName();
    }

    /** Whether a file saved into the disk of file must be uploaded in full: the unit disk takes no saved copy. */
    public static boolean needsUpload(CloudDiskFile1 file) {
        // Only cloudType 1 returns true. A null file returns false.
        return file != null && file.getCloudType() == 1;
    }

    /** The icon of a local file that shows no picture of itself. */
    public static int getFileIcon(Context context, File file) {
        // Every file gets the same generic icon. Neither argument is read.
        return R.drawable.item_att_file;
    }

    /** Opens the local file at path in an app of the phone that views files of the suffix. */
    public static void openFile(Context context, String path, String suffix) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase());
        // The file is shared through the package's ".appFileProvider" authority with read
        // permission granted. FileProvider throws IllegalArgumentException for a path outside its
        // configured roots.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".appFileProvider", new File(path)),
                        type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app on the device handles the intent, a toast is shown instead of letting
            // the exception escape.
            ToastUtils.show(context, R.string.cloud_no_app_to_open);
        }
    }

    /** Whether the entry is a plain folder of the disk, neither shared nor made by the app. */
    public static boolean isNormalFolder(CloudDiskFile1 file) {
        // Requires a non-file entry whose restype equals the RES_TYPE_YUNPAN_FOLDER enum name. A
        // null file returns false.
        return file != null && !file.isIsfile()
                && CloudDiskFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_FOLDER.name().equals(file.getRestype());
    }

    /** Whether the folder is shared for reading and writing, with its read-write share. */
    public static boolean isRwShared(CloudDiskFile1 folder) {
        // All three conditions are needed: the shared read-write restype, a shareInfo, and its rw
        // part. This lets isInviteShared read the rw part without a null check.
        return folder != null && CloudDiskFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name().equals(folder.getRestype())
                && folder.getShareInfo() != null && folder.getShareInfo().getRw() != null;
    }

    /** Whether others join the folder's share by an invite code. */
    public static boolean isInviteShared(CloudDiskFile1 folder) {
        return isRwShared(folder) && !StringUtils2.isEmpty(folder.getShareInfo().getRw().getInviteCode());
    }

    /** Whether the signed-in user made the share of the entry. */
    public static boolean isCreatedShare(CloudDiskFile1 file) {
        // Compares the share owner with the puid of the account AccountManager currently holds. An
        // entry without shareInfo returns false.
        return file != null && file.getShareInfo() != null
                && StringUtils2.isEqual(file.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid());
    }

    /** Whether the entry is the user's own shared folder, whose deletion ends the share. */
    public static boolean isPersonalShare(CloudDiskFile1 file) {
        return isCreatedShare(file);
    }

    /** Whether the folder is shared without its read-write part (read only): it can't be changed. */
    public static boolean isLockedFolder(CloudDiskFile1 folder) {
        // True for any entry whose shareInfo lacks the rw part, whatever its restype.
        return folder != null && folder.getShareInfo() != null && folder.getShareInfo().getRw() == null;
    }

    /** Whether the folder may not be shared on: a read-only share. */
    public static boolean isShareDisabled(CloudDiskFile1 folder) {
        return isLockedFolder(folder);
    }

    /** Whether the chosen folder lies in the user's own (personal) disk. */
    public static boolean isPersonalTarget(CloudDiskFile1 folder) {
        // Only cloudType 0 counts. A null folder returns false.
        return folder != null && folder.getCloudType() == 0;
    }

    /** Whether the entry holds a resource (its extinfo is the resource's JSON). */
    public static boolean isResourceFile(CloudDiskFile1 file) {
        // Requires the filetype "COLLECT_CLASS" and a non-empty extinfo.
        return file != null && "COLLECT_CLASS".equals(file.getFiletype()) && !StringUtils2.isEmpty(file.getExtinfo());
    }

    /** Whether the file is a picture, by its suffix or else its name's. */
    public static boolean isImageFile(CloudDiskFile1 file) {
        // Prefers the suffix. "PNG" becomes ".png" and matches. With no suffix, the name is
        // tested, so "photo.JPG" matches after lowercasing. matches() tests the whole string, so
        // the extension must come last.
        String name = StringUtils2.isEmpty(file.getSuffix()) ? file.getName() : "." + file.getSuffix();
        return name != null && name.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)");
    }
}
