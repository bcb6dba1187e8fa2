/*
 * Stand-in for the share SDK's entry point (com.umeng.socialize.UMShareAPI), which can't be had
 * here: the shares of the stand-in ShareAction end at the system's share sheet, so no platform
 * answers through activity results and there is nothing to hand on.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Takes a platform's answer to a share; the stand-in platforms send none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
