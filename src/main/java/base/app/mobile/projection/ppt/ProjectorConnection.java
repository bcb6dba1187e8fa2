/*
 * Runs the projection handshake over one long-lived socket. start connects on a worker thread;
 * send, on another worker thread, writes the request over that same socket and blocks until the
 * PC's int reply. The socket field is shared by these threads and stop, so send needs an earlier
 * successful start, and stop closes the socket for both. onSendStart is called on the caller's
 * thread before the worker begins; every other outcome is posted through a main-looper Handler.
 */
package base.app.mobile.projection.ppt;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The projection session with the PC: connects, sends a message (its type, an argument and the
 * file named by the "filepath" extra: name, length, bytes) and reads the PC's answer, the page
 * count of the converted file, after which the PC asks for the slide images. Callbacks run on the
 * main thread.
 */
public class ProjectorConnection {

    /** Told of each step of the session. */
    public interface Callback {
        void onConnected();

        void onConnectFailed();

        void onParseFailed();

        void onSendStart();

        void onReconnect();

        void onPageCount(int totalNum);

        void onError();

        void onFilesRequested();
    }

    private final String ip;
    private final int port;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    /**
     * Created by start and reused by every send; each start replaces it.
     */
    private Socket socket;

    public ProjectorConnection(String ip, int port, Context context) {
        this.ip = ip;
        this.port = port;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Assigned before connect, so a stop during the 5 s connect closes it, the connect
                // throws and onConnectFailed is posted.
                socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ip, port), 5000);
                } catch (IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConnectFailed();
                        }
                    });
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConnected();
                    }
                });
            }
        }).start();
    }

    public void send(final int type, final int arg, final Bundle extras) {
        callback.onSendStart();
        // Read on the caller's thread. A missing Bundle or a missing "filepath" key leaves path
        // null.
        final String path = extras == null ? null : extras.getString("filepath");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int pages;
                try {
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    out.writeInt(type);
                    out.writeInt(arg);
                    // A null path becomes an empty File, which is not a file. The message then
                    // carries an empty name and length 0 with no bytes, so the PC still gets all
                    // four fields.
                    File file = new File(path == null ? "" : path);
                    out.writeUTF(file.getName());
                    // The length goes out before the bytes so the PC knows where the file's bytes
                    // end and can read the next data.
                    out.writeLong(file.isFile() ? file.length() : 0);
                    if (file.isFile()) {
                        InputStream in = new FileInputStream(file);
                        byte[] buffer = new byte[8192];
                        int n;
                        // read returns -1 at end of file; with a non-empty buffer it never returns
                        // 0, so the > 0 test ends the loop only there.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                    }
                    out.flush();
                    // No read timeout is set on this socket, so this waits until the PC answers or
                    // the socket is closed. A close, for example by stop, throws and leads to
                    // onError.
                    pages = new DataInputStream(socket.getInputStream()).readInt();
                } catch (IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply of 0 or less is reported only as onParseFailed. Otherwise
                        // onPageCount comes first and then onFilesRequested; for example, a reply
                        // of 12 gives onPageCount(12).
                        if (pages <= 0) {
                            callback.onParseFailed();
                            return;
                        }
                        callback.onPageCount(pages);
                        callback.onFilesRequested();
                    }
                });
            }
        }).start();
    }

    /**
     * Closing the socket also makes a send blocked in readInt fail into onError. The field keeps
     * the closed socket, so a later send fails the same way.
     */
    public void stop() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
