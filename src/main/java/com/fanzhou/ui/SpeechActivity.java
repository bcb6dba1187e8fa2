/*
 * A screen with no view of its own that starts the speech recognizer in onCreate and finishes in
 * onActivityResult, so each creation makes one recognition request and returns one answer to its
 * caller.
 */
package com.fanzhou.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

/**
 * Listens through the phone's speech recognizer and gives back what was said as the extra
 * "result"; without a recognizer, or when nothing was heard, it is cancelled.
 */
public class SpeechActivity extends Activity {
    public static final int REQUEST_RECOGNIZE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model suits open speech, such as search words, rather than short fixed
        // commands.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            startActivityForResult(intent, REQUEST_RECOGNIZE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data can be null, for example when the recognizer is backed out of, so it is checked
        // before the list is read.
        ArrayList<String> heard = data == null ? null
                : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (resultCode == RESULT_OK && heard != null && !heard.isEmpty()) {
            // Only the first match, the recognizer's best guess, is returned; for example, heard
            // ["hello", "yellow"] gives result "hello".
            setResult(RESULT_OK, new Intent().putExtra("result", heard.get(0)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
