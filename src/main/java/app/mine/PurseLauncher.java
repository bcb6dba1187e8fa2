/*
 * Builds a fixed URL under ApiUrls.APPS when the class loads, and opens it through WebLauncher
 * with a title from resources.
 */
package app.mine;

import android.content.Context;

import com.elnoren.mobile.R;

import app.core.mobile.study.browser.WebLauncher;
import app.net.ApiUrls;

/**
 * Opens the user's wallet page.
 */
public class PurseLauncher {
    public static final String PURSE_URL = ApiUrls.APPS + "purse";

    public static void launch(Context context) {
        WebLauncher.open(context, context.getString(R.string.mine_purse), PURSE_URL);
    }
}
