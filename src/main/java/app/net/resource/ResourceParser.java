package app.net.resource;

import com.elnoren.mobile.resource.Resource;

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
        resource.setCataid(obj.optString("cataid"));
        resource.setCataName(obj.optString("cataName"));
        resource.setKey(obj.optString("key"));
        resource.setCfid(obj.optLong("cfid"));
        resource.setOrder(obj.optInt("order"));
        resource.setOwner(obj.optString("owner"));
        resource.setUnitId(obj.optString("unitId"));
        Object content = obj.opt("content");
        resource.setContent(content == null ? null : content.toString());
        return resource;
    }

    /** The resources of a server answer's "data" array; none when the answer holds none. */
    public static List<Resource> parseList(String answer) {
        List<Resource> resources = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(answer == null ? "{}" : answer).optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                resources.add(parse(data.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resources;
    }

    /** The name that the resource's content gives it, else its key. */
    public static String getTitle(Resource resource) {
        try {
            JSONObject content = new JSONObject(resource.getContent() == null ? "{}" : resource.getContent());
            return content.optString("name", content.optString("title", resource.getKey()));
        } catch (JSONException e) {
            return resource.getKey();
        }
    }
}
