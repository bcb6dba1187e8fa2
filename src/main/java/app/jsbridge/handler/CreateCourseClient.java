/*
 * Opens the course-creation screen whenever the page calls this bridge client, and ignores
 * whatever data the page sends. The screen is started from the hosting activity with a fixed mode
 * and folder id.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

@JsClientName(name = "CLIENT_CREATE_COURSE")
public class CreateCourseClient extends BaseJsClient {


    public SensorManager sensorManager;
    public Sensor sensor;
    public Vibrator vibrator;
    public int mode;

    public CreateCourseClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
            openCreateCourse();
    }


    private void openCreateCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        // Both extras are constants, so every page call opens the same screen state: mode 30721
        // and folderId "0". Nothing from the page's data reaches the intent.
        intent.putExtra("mode", 30721);
        intent.putExtra("folderId", "0");
        activity.startActivity(intent);
    }
}
