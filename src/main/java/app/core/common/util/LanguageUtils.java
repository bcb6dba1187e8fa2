/*
 * True for English in any region, such as en_US or en_GB, since only the language code is
 * compared.
 */
package app.core.common.util;

import java.util.Locale;

/**
 * The language the app is shown in.
 */
public class LanguageUtils {

    public static boolean isEnglish() {
        return "en".equals(Locale.getDefault().getLanguage());
    }
}
