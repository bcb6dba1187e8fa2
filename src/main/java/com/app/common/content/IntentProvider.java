/*
 * Builds, on demand, the intent of whichever screen an implementation stands for.
 */
package com.app.common.content;

import android.content.Intent;

/**
 * Makes the intent of a screen to open.
 */
public interface IntentProvider {
    Intent createIntent();
}
