package com.elnoren.mobile.resource;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;

import com.elnoren.mobile.app.AppInfo;

/**
 * Reads a resource's JSON content as the bean its kind (cataid) stands for.
 */
public class ResourceClassBridge {
    /** The kind of web apps and cloud-disk files. */
    public static final String CATAID_APP = "100000001";

    /** The content as its bean: an AppInfo for apps; null when it has no content or no known kind. */
    public static Object getContentObject(Resource resource) {
        if (resource.getContents() != null) {
            return resource.getContents();
        }
        if (StringUtils2.isEmpty(resource.getContent()) || !CATAID_APP.equals(resource.getCataid())) {
            return null;
        }
        return JsonParser.getInstance().fromJson(resource.getContent(), AppInfo.class);
    }
}
