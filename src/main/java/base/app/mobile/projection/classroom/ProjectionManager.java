/*
 * Process-wide singleton that sends one projection request per connect call to the PC held in
 * device. init must run first to set the device, the data and the main-thread handler. connect
 * then opens a fresh socket on a new thread, writes {"cmd":1,"data":…} as one UTF-8 line, reads
 * one line back and posts the parsed Cmd, or null, to the listener. disconnect closes the most
 * recent socket, which ends a pending read.
 */
package base.app.mobile.projection.classroom;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.projector.Device;
import com.elnoren.mobile.projector.pptprojector.bean.Cmd;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import app.common.json.JsonParser;
import app.net.module.projector.ProjectorBinder;

/**
 * Projects a course page on a classroom PC: sends the page's command to the PC as one JSON line
 * and hands the PC's one-line answer (a Cmd, or null when the PC closed or can't be reached) to
 * the listener on the main thread.
 */
public class ProjectionManager {

    /** The command number that asks the PC to open what the data names. */
    public static final int CMD_PROJECT = 1;

    /**
     * Created eagerly; all callers share its device, data, socket and listener fields.
     */
    private static final ProjectionManager INSTANCE = new ProjectionManager();

    private Device device;
    private String data;
    private Handler handler;
    private Socket socket;
    private OnResultListener listener;

    public static ProjectionManager getInstance() {
        return INSTANCE;
    }

    public void init(Device device, String data, Context context) {
        this.device = device;
        this.data = data;
        // The handler of the context's main looper; connect posts through it, so it needs init to
        // have run first.
        handler = new Handler(context.getMainLooper());
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    public void connect() {
        // Copied into finals, so a later setData or init does not change a request already under
        // way.
        final Device target = device;
        final String payload = data;
        final Socket session = new Socket();
        // Only the newest socket is kept, and disconnect reaches only that one.
        socket = session;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cmd answer = null;
                try {
                    // Five-second connect timeout to ProjectorBinder.PORT on the device's address.
                    session.connect(new InetSocketAddress(target.getIp(), ProjectorBinder.PORT), 5000);
                    JSONObject request = new JSONObject();
                    request.put("cmd", CMD_PROJECT);
                    request.put("data", payload);
                    OutputStream out = session.getOutputStream();
                    // The newline ends the request, so the PC can read it as one line.
                    out.write((request.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    // Blocks until the PC sends a line or closes the connection; a close before
                    // any line leaves the answer null.
                    String line = new BufferedReader(new InputStreamReader(session.getInputStream(),
                            StandardCharsets.UTF_8)).readLine();
                    if (line != null) {
                        answer = JsonParser.getInstance().fromJson(line, Cmd.class);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                final Cmd result = answer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Closing makes a blocked connect or read throw, so the worker still posts null to the
     * listener.
     */
    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    public interface OnResultListener {
        void onCancel();

        void onResult(Cmd it);
    }
}
