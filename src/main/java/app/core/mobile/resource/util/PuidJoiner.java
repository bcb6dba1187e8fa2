/*
 * Joins with bare commas: ["1", "2", "3"] gives "1,2,3", with no spaces.
 */
package app.core.mobile.resource.util;

import android.text.TextUtils;

import java.util.List;

/**
 * Joins puids into the comma list that the server takes.
 */
public class PuidJoiner {

    public static String join(List<String> puids) {
        return TextUtils.join(",", puids);
    }
}
