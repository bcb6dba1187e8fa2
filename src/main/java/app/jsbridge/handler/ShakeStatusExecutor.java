/*
 * Registers an accelerometer listener when the page asks and sends an event for every reading
 * whose total acceleration passes the threshold. destory unregisters the listener so no events
 * outlive the handler.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the page each time the phone is shaken, while the page asks for it ("status" 1), as {"shake":1}.
 */
@JsClientName(name = "CLIENT_SHAKE_STATUS")
public class ShakeStatusExecutor extends BaseJsClient {
    /** An acceleration beyond this (m/s², gravity included) counts as a shake. */
    public static final float SHAKE_ACCELERATION = 19f;

    /**
     * Kept in a field so that handle and destory unregister the same instance they registered.
     */
    public SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0], y = event.values[1], z = event.values[2];
            // This is the magnitude of the acceleration vector. At rest it is about 9.8 from
            // gravity alone, below the threshold, while x=15, y=10, z=8 gives sqrt(389), about
            // 19.7, and fires. One shake can pass the threshold in several readings and so send
            // several events.
            if (Math.sqrt(x * x + y * y + z * z) > SHAKE_ACCELERATION) {
                triggerEvent("{\"shake\":1}");
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public ShakeStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            // Unregistering first stops a second "status":1 from registering the listener twice.
            // It also means any other status simply stops the events.
            sensors.unregisterListener(listener);
            if (new JSONObject(json).optInt("status") == 1) {
                sensors.registerListener(listener, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(listener);
        super.destory();
    }
}
