/*
 * URL-encodes text as UTF-8 for query strings.
 */
package e.app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes text for a URL.
 */
public class EncodingUtils {

    /** s encoded as UTF-8 for a URL's query. */
    public static String encode(String s) {
        try {
            // URLEncoder turns spaces into "+" and other reserved characters into %XX; for
            // example, "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch does not run in practice; if
            // it did, the text would be returned unencoded.
            return s;
        }
    }
}
