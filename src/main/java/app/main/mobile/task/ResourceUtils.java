/*
 * Static helpers with no state: one looks up resource ids by name at runtime, one lists the
 * accepted file extensions, and the rest turn cloud disk files or notes into Resource objects, or
 * resources into JSON, through the shared JsonParser.
 */
package app.main.mobile.task;

import android.content.Context;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.client.mobile.clouddisk.CloudDiskUtils;
import app.common.json.JsonParser;

/**
 * Looks up the app's resources by name, and turns files and notes into the resources a class takes.
 */
public class ResourceUtils {

    /**
     * The id of the resource of that type ("id", "layout" ...) and name, 0 when there is none.
     */
    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier searches this app's package and returns 0 on a miss, so a caller must
        // check for 0 before using the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The file extensions that a class takes as resources. */
    public static List<String> getSupportedExtensions() {
        // A fresh mutable list on each call, so a caller may change its copy without affecting
        // others; entries are lowercase and have no dot.
        return new ArrayList<>(Arrays.asList("doc", "docx", "ppt", "pptx", "pdf", "xls", "xlsx", "txt",
                "jpg", "jpeg", "png", "gif", "mp3", "mp4"));
    }

    public static String toJson(List<Resource> resources) {
        return JsonParser.getInstance().toJson(resources);
    }

    /** The cloud disk files as resources of the current account. */
    public static List<Resource> fromCloudFiles(List<CloudDiskFile1> files) {
        List<Resource> resources = new ArrayList<>();
        // A null list gives an empty one; the current account is read once per file, at call time.
        if (files != null) {
            for (CloudDiskFile1 file : files) {
                resources.add(CloudDiskUtils.toResource(file, AccountManager.getInstance().getAccount()));
            }
        }
        return resources;
    }

    /** The notes as note resources (catalog 100000021), keyed by their cid. */
    public static List<Resource> fromNotes(Context context, List<Note> notes) {
        List<Resource> resources = new ArrayList<>();
        // notes must not be null here, unlike the files of fromCloudFiles.
        for (Note note : notes) {
            Resource resource = new Resource();
            resource.setCataid("100000021");
            resource.setKey(note.getCid());
            // The whole note is serialized into the content, so the resource carries the note
            // itself.
            resource.setContent(JsonParser.getInstance().toJson(note));
            resources.add(resource);
        }
        return resources;
    }
}
