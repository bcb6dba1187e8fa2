/*
 * Decides from a host name whether a page may go there: isAllowed matches the lower-cased name
 * against allowedDomains and their subdomains, and isBlocked looks it up in blockedHosts. A single
 * instance is shared, made on the first getInstance.
 */
package app.study.main.security.host.check;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which hosts web pages may open: the app's own domains and their subdomains are allowed, hosts
 * on the block list never.
 */
public class HostChecker {
    private static HostChecker instance;

    public final List<String> allowedDomains = Arrays.asList("example", "127.0.0.1", "localhost");
    public final Set<String> blockedHosts = new HashSet<>();

    public static synchronized HostChecker getInstance(Context context) {
        if (instance == null) {
            instance = new HostChecker();
        }
        return instance;
    }

    public boolean isBlocked(String host) {
        // Only exact names match here, so a subdomain of a blocked host is not blocked.
        return blockedHosts.contains(host.toLowerCase());
    }

    public boolean isAllowed(String host) {
        String name = host.toLowerCase();
        for (String domain : allowedDomains) {
            // A dot must come before the domain, so "a.localhost" matches "localhost" but
            // "notlocalhost" does not.
            if (name.equals(domain) || name.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}
