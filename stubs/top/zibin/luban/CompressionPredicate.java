/*
 * Stand-in for the image compression library's filter (top.zibin.luban), which is not served.
 */
package top.zibin.luban;

public interface CompressionPredicate {
    /** Whether the image at path is compressed. */
    boolean apply(String path);
}
