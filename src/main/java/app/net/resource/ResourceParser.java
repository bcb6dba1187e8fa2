/*
 * Builds Resource objects from JSON that a page or server sends, and derives a display title for a
 * resource. parseList walks a "data" array through parse. getTitle prefers the name held by the
 * typed content bean, then looks in the raw content JSON, then falls back to the key.
 */
package app.net.resource;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.rss.RssChannelInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a resource that a page sends as JSON.
 */
public class ResourceParser {
    /**
     * The resource of the JSON; its "content", an object or text, is kept as text.
     */
    public static Resource parse(JSONObject obj) {
        Resource resource = new Resource();
        // The opt getters give "" or 0 for missing fields, never null.
        resource.setCataid(obj.optString("cataid"));
        resource.setCataName(obj.optString("cataName"));
        resource.setKey(obj.optString("key"));
        resource.setCfid(obj.optLong("cfid"));
        resource.setOrder(obj.optInt("order"));
        resource.setOwner(obj.optString("owner"));
        resource.setUnitId(obj.optString("unitId"));
        Object content = obj.opt("content");
        // An object's toString gives its compact JSON text; an explicit JSON null comes out as the
        // text "null".
        resource.setContent(content == null ? null : content.toString());
        return resource;
    }

    /** The resources of a server answer's "data" array; none when the answer holds none. */
    public static List<Resource> parseList(String answer) {
        List<Resource> resources = new ArrayList<>();
        try {
            // A null answer is treated as an empty object. Text that is not JSON throws here and
            // yields the empty list.
            JSONArray data = new JSONObject(answer == null ? "{}" : answer).optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                // An element that is not an object throws and ends the loop; the resources parsed
                // before it are still returned.
                resources.add(parse(data.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resources;
    }

    /**
     * The name that the resource's content gives it: the name field of its kind's bean (an app's,
     * a feed's, a web page's or a folder's, see ResourceClassBridge), else its "name" or "title",
     * else its key.
     */
    public static String getTitle(Resource resource) {
        try {
            Object contents = resource.getContents();
            // The first matching bean type supplies the name; any other content type gives null
            // and falls through to the JSON.
            String name = contents instanceof AppInfo ? ((AppInfo) contents).getName()
                    : contents instanceof RssChannelInfo ? ((RssChannelInfo) contents).getChannel()
                    : contents instanceof ResWeb ? ((ResWeb) contents).getResTitle()
                    : contents instanceof FolderInfo ? ((FolderInfo) contents).getFolderName() : null;
            if (name != null) {
                return name;
            }
            JSONObject content = new JSONObject(resource.getContent() == null ? "{}" : resource.getContent());
            // For example {"title":"T"} gives "T", {"name":"N","title":"T"} gives "N", and {}
            // gives the key.
            return content.optString("name", content.optString("title", resource.getKey()));
        } catch (JSONException | RuntimeException e) {
            // Content that is not JSON, or any runtime failure while reading the bean, gives the
            // key.
            return resource.getKey();
        }
    }
}
