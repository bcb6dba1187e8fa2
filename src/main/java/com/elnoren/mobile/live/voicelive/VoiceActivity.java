/*
 * Builds its screen in code: one line of text naming the live id from the VoiceParams extra, and a
 * button that stops the voice live through VoiceLiveManager and then closes the screen.
 */
package com.elnoren.mobile.live.voicelive;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.mobile.live.voice.VoiceLiveManager;

/**
 * The user's running voice live ("voiceParams"): shows which live it is and ends it.
 */
public class VoiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read as a Serializable under "voiceParams"; a missing extra gives null, and the text
        // line is then left empty.
        VoiceParams params = (VoiceParams) getIntent().getSerializableExtra("voiceParams");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView liveView = new TextView(this);
        liveView.setText(params == null ? "" : "语音直播 " + params.getLiveId());
        root.addView(liveView);
        Button stop = new Button(this);
        stop.setText("结束直播");
        stop.setOnClickListener(v -> {
            // The live is stopped before the screen finishes, whether or not params was present.
            VoiceLiveManager.get(this).stopLive();
            finish();
        });
        root.addView(stop);
        setContentView(root);
    }
}
