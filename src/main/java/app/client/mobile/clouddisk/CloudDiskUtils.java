package app.client.mobile.clouddisk;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.core.mobile.forward.ForwardHelper;

/**
 * Cloud disk helpers.
 */
public class CloudDiskUtils {

    /** The files as cloud disk attachments (type 18). */
    public static List<Attachment> toAttachments(List<CloudDiskFile1> files) {
        List<Attachment> attachments = new ArrayList<>();
        for (CloudDiskFile1 file : files) {
            attachments.add(ForwardHelper.toAttachment(file));
        }
        return attachments;
    }

    /**
     * The cloud disk files of a JSON array, each owned by the account's puid where it names none;
     * null when value holds no such array.
     */
    public static ArrayList<CloudDiskFile1> parseFiles(String value, Account account) {
        if (value == null || !value.trim().startsWith("[")) {
            return null;
        }
        ArrayList<CloudDiskFile1> files;
        try {
            files = JsonParser.get().fromJson(value, new TypeToken<ArrayList<CloudDiskFile1>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
        if (files == null || files.isEmpty()) {
            return null;
        }
        for (CloudDiskFile1 file : files) {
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
        cloudFile.setSize(String.valueOf(file.length()));
        cloudFile.setIsfile(true);
        cloudFile.setParentPath(folder);
        cloudFile.setPuid(account.getPuid());
        return cloudFile;
    }

    /** The cloud disk file that a cloud disk resource's content holds as JSON; null when none. */
    public static CloudDiskFile1 toCloudDiskFile(Resource resource) {
        try {
            return JsonParser.get().fromJson(resource.getContent(), CloudDiskFile1.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The cloud disk file as a cloud disk resource (catalog 100000019) of the account; toCloudDiskFile reads it back. */
    public static Resource toResource(CloudDiskFile1 file, Account account) {
        Resource resource = new Resource();
        resource.setCataid("100000019");
        resource.setKey(file.getResid());
        resource.setOwner(account.getPuid());
        resource.setContent(JsonParser.get().toJson(file));
        return resource;
    }

    /** Where the file lies on its disk: its path, or its folder's path and its name. */
    public static String getFolderPath(CloudDiskFile1 file) {
        if (file.getFilepath() != null && !file.getFilepath().isEmpty()) {
            return file.getFilepath();
        }
        String parent = file.getParentPath() == null ? "" : file.getParentPath();
        return parent.endsWith("/") ? parent + file.getName() : parent + "/" + file.getName();
    }
}
