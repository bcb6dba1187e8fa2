package app.net.resource;

import com.elnoren.mobile.resource.Resource;

import org.json.JSONObject;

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
}
