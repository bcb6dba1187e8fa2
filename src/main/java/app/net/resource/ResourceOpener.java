/*
 * Adds resources to the recent list and opens them, trying in order: a dedicated screen from
 * screenOf, a course launched by its id, then a web page named in the content JSON. Each path that
 * opens something records the resource with NoteStatistics; a resource that matches none is
 * ignored.
 */
package app.net.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.ui.SubjectRedirectActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.json.JsonParser;
import app.common.mobile.statistics.NoteStatistics;
import app.common.mobile.study.resource.data.ResourceLogRepository;
import app.common.util.StringUtils2;
import app.core.mobile.study.browser.WebLauncher;
import app.main.mobile.topic.folder.FolderNavigator;
import app.resource.CourseLauncher;

/**
 * Opens a resource of the user's list: a topic, a group, a note or an app in its own screen, a
 * course in its page by its id, any other kind in the page its content names ("resUrl", "url",
 * else "link").
 */
public class ResourceOpener {

    /**
     * Adds the resource to the recently used ones; returns 1 once it stands there.
     */
    public static int addRecent(Context context, Resource resource) {
        ResourceLog log = new ResourceLog();
        log.setCataid(resource.getCataid());
        log.setKey(resource.getKey());
        log.setTitle(ResourceParser.getTitle(resource));
        // The whole resource is stored as JSON next to the derived title.
        log.setResourceJson(JsonParser.getInstance().toJson(resource));
        ResourceLogRepository.getInstance().addResourceLog(context, log);
        return 1;
    }

    /**
     * Opens the resource without a screen part to open it from.
     */
    public static void open(Context context, Resource resource) {
        new ResourceOpener().open(context, null, resource);
    }

    public void open(Context context, Fragment fragment, Resource resource) {
        try {
            // May throw NumberFormatException for a topic whose key is not numeric; that is caught
            // below.
            Intent screen = screenOf(context, resource);
            if (screen != null) {
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task.
                context.startActivity(context instanceof Activity ? screen : screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                NoteStatistics.getInstance().recordResource(context, resource);
                return;
            }
            // Reached also for an app resource whose content is not an AppInfo, because screenOf
            // returns null for it.
            if ("100000002".equals(resource.getCataid()) && ResourceClassBridge.getContentObject(resource) instanceof Course) {
                ChatCourseInfo course = new ChatCourseInfo();
                course.setCourseid(((Course) ResourceClassBridge.getContentObject(resource)).id);
                CourseLauncher.open(context, 2, course);
                NoteStatistics.getInstance().recordResource(context, resource);
                return;
            }
            // Without content there is no course or URL to open, so nothing is recorded.
            if (StringUtils2.isEmpty(resource.getContent())) {
                return;
            }
            JSONObject content = new JSONObject(resource.getContent());
            // Each optString falls back to the next key, ending at "". For example
            // {"url":"a","link":"b"} gives "a", and {} gives "", which opens nothing.
            String url = content.optString("resUrl", content.optString("url", content.optString("link")));
            if (!StringUtils2.isEmpty(url)) {
                WebLauncher.open(context, content.optString("resTitle", content.optString("title")), url);
                NoteStatistics.getInstance().recordResource(context, resource);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The screen of the resource's kind (cataid): a topic (its id the key), a group (its id the
     * key), a note (its cid the key) or an app of the library; null for a kind with no screen.
     */
    private static Intent screenOf(Context context, Resource resource) {
        // Empty content becomes "{}" so the JSON parser is always given an object.
        String content = StringUtils2.isEmpty(resource.getContent()) ? "{}" : resource.getContent();
        Bundle args = new Bundle();
        // String.valueOf turns a null cataid into "null", which reaches default; a switch on a
        // null String would throw.
        switch (String.valueOf(resource.getCataid())) {
            case "100000020":
                // Long.parseLong throws on a non-numeric key; open() catches it.
                args.putLong("topicId", Long.parseLong(resource.getKey()));
                args.putString("uuid", JsonParser.get().fromJson(content, Topic.class).getUuid());
                return new Intent(context, TopicBodyActivity.class).putExtra(TopicBodyActivity.EXTRA_ARGS, args);
            case "100000013":
                Group group = JsonParser.get().fromJson(content, Group.class);
                return FolderNavigator.navigate(context, resource.getKey(), group.getBbsid(), group.getName(), 0);
            case "100000021":
                return new Intent(context, ShowNoteActivity.class).putExtra("noteId", resource.getKey());
            case ResourceClassBridge.CATAID_APP:
                Object app = ResourceClassBridge.getContentObject(resource);
                if (!(app instanceof AppInfo)) {
                    // Null makes open() go on to the course and URL checks.
                    return null;
                }
                args.putParcelable("appInfo", (AppInfo) app);
                return new Intent(context, SubjectRedirectActivity.class).putExtra("args", args);
            default:
                return null;
        }
    }
}
