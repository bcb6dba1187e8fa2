/*
 * Holds the fixed list of resource catalog ids the app supports.
 */
package app.core.mobile.resource;

import java.util.Arrays;
import java.util.List;

/**
 * The kinds (cataids) of resources the app knows how to open.
 */
public class ResourceConstants {
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws; contains compares the ids as
     * exact strings.
     */
    public static final List<String> ALLOWED_CATAIDS = Arrays.asList("100000001", "100000002", "100000005",
            "100000006", "100000008", "100000009", "100000013", "100000015", "100000017", "100000018",
            "100000019", "100000020", "100000021", "100000022", "100000023", "100000026", "100000028",
            "100000032");
}
