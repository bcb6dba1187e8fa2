/*
 * Launches the speech input screen for the page and sends the recognised text back as a JSON
 * message event. handle ignores its argument and starts SpeechActivity through the host under
 * REQUEST_SPEECH. onActivityResult responds only to that code, and only with RESULT_OK and a
 * non-null intent.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.fanzhou.ui.SpeechActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_SPEECH_RECOGNIZER")
public class SpeechRecognizerClient extends BaseJsClient {
    public static final int REQUEST_SPEECH = 2;

    public SpeechRecognizerClient(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data);
        // A cancelled or failed recognition, or a missing intent, sends nothing back to the page.
        if (requestCode == REQUEST_SPEECH && resultCode == Activity.RESULT_OK && data != null) {
            String speechText = data.getStringExtra("result");
            // 识别结果转义后写入 JSON
            triggerEvent(String.format("{\"message\" : %s}", JSONObject.quote(speechText)));
        }
    }
    @Override
    public void handle(String message) {
        startSpeech();
    }

    public void startSpeech() {
        Intent intent = new Intent(getActivity(), SpeechActivity.class);
        // Started from the host with REQUEST_SPEECH so the result can be matched in
        // onActivityResult above.
        getHost().startActivityForResult(intent, REQUEST_SPEECH);
    }
}
