/*
 * Binds one projector session to the device passed in the bundle. The constructor starts the TCP
 * connect on a new thread, and release() closes the same socket.
 */
package app.net.module.projector;

import android.os.Binder;
import android.os.Bundle;

import com.elnoren.mobile.projector.Device;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The session with one projector PC: opens a TCP connection to the device's address on a
 * background thread and closes it on release.
 */
public class ProjectorBinder extends Binder {

    public static final int PORT = 8982;

    /**
     * Created unconnected, so release() can close it even while the connect is still pending; that
     * connect then fails and its error is printed.
     */
    private final Socket socket = new Socket();

    public ProjectorBinder(Bundle args) {
        final Device device = args.getParcelable("device");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The connect waits at most 5000 ms.
                    socket.connect(new InetSocketAddress(device.getIp(), PORT), 5000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void release() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
