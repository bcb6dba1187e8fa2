/*
 * Maps a resource's cataid to a bean class and parses the content text into that class with
 * JsonParser. Resource.getContents calls parseContent and caches the answer; getContentObject goes
 * through that cache, so callers outside the package get the cached bean.
 */
package com.elnoren.mobile.resource;

import app.common.json.JsonParser;
import app.common.util.StringUtils2;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.RssChannelInfo;

/**
 * Reads a resource's JSON content as the bean its kind (cataid) stands for.
 */
public class ResourceClassBridge {
    /** The kind of web apps and cloud-disk files. */
    public static final String CATAID_APP = "100000001";
    /** The kind of the app's own screens kept as shortcuts. */
    public static final String CATAID_SYSTEM_APP = "100000009";

    /**
     * The content as its bean: an AppInfo for apps, a Course for courses, an RssChannelInfo for
     * newspapers and feeds, a ResWeb for web pages, a FolderInfo for folders, a ResTopic for topics
     * and a ResNote for notes; null when it has no content or no known kind.
     */
    public static Object getContentObject(Resource resource) {
        return resource.getContents();
    }

    /** The resource's content text read as its bean; see getContentObject. */
    static Object parseContent(Resource resource) {
        Class<?> type = beanType(resource.getCataid());
        // With no content, or with a kind that has no bean, it returns null without parsing.
        if (StringUtils2.isEmpty(resource.getContent()) || type == null) {
            return null;
        }
        return JsonParser.getInstance().fromJson(resource.getContent(), type);
    }

    private static Class<?> beanType(String cataid) {
        // String.valueOf turns a null cataid into "null", which no case matches, so the switch
        // never meets a null string, which would throw.
        switch (String.valueOf(cataid)) {
            case CATAID_APP:
            // Both app kinds share the AppInfo bean.
            case CATAID_SYSTEM_APP:
                return AppInfo.class;
            case "100000002":
                return Course.class;
            case "100000005":
            case "100000008":
                return RssChannelInfo.class;
            case "100000015":
                return ResWeb.class;
            case "100000017":
                return FolderInfo.class;
            case "100000020":
                return ResTopic.class;
            case "100000021":
                return ResNote.class;
            default:
                return null;
        }
    }
}
