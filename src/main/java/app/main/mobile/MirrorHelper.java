/*
 * Resets SchedulerConfig to the mirror base url. For example, fid "123" gives ApiUrls.COURSE +
 * "mirror/123/".
 */
package app.main.mobile;

import app.core.config.network.SchedulerConfig;
import app.net.ApiUrls;

/**
 * Points course requests at the mirror of a unit's course server.
 */
public class MirrorHelper {

    public static void useMirror(String fid) {
        SchedulerConfig.reset(ApiUrls.COURSE + "mirror/" + fid + "/");
    }
}
