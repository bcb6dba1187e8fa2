/*
 * Holds the mutable base URL for course requests, which reset can point elsewhere.
 */
package app.core.config.network;

import app.net.ApiUrls;

/**
 * The course server that course requests go to; a mirror course points it elsewhere.
 */
public class SchedulerConfig {
    public static String BASE_URL = ApiUrls.COURSE;

    /**
     * Points course requests at the given servers, the course server first; a missing or null
     * one means the default.
     */
    public static void reset(String... hosts) {
        // Only the first host is read. Example: reset() and reset(null) restore ApiUrls.COURSE,
        // while reset("h") sets "h".
        BASE_URL = hosts.length == 0 || hosts[0] == null ? ApiUrls.COURSE : hosts[0];
    }
}
