/*
 * Two resource type codes, "3" and "4", kept as strings.
 */
package app.mobile.main.group;

/**
 * The types of a group's resources that open as their own resource lists.
 */
public class ResourceTypes {
    public static final String TYPE_3 = "3";
    public static final String TYPE_4 = "4";
}
