/*
 * Runs each network step on its own new thread and reports back through a main-looper Handler, so
 * listener methods always run on the UI thread. sendRequest writes to the socket that connect
 * created, so it expects connect to have reported onConnected; disconnect closes that socket.
 * sendRequest writes the type, the argument, the file name, the length and then the bytes, posting
 * progress after each chunk. It then blocks for a one-int reply, the page count, which decides
 * between onFinished and onPageError.
 */
package app.mobile.feature.projector.client;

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
 * Sends a courseware file to the projector PC: connects, sends a request (its type, an argument
 * and the file named by the "filepath" extra: name, length, bytes) and reads the PC's answer, the
 * page count of the opened file (0 when it could not open it). The listener is told on the main
 * thread.
 */
public class ProjectorClient {

    /** Told of the steps of the connection. */
    public interface ConnectionListener {
        void onReady();

        void onProgress(int percent);

        void onConnected();

        void onFinished();

        void onFailed();

        void onPageError();

        void onDownloadStart();

        void onConnectFailed();
    }

    private final String ip;
    private final int port;
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread, whichever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectionListener listener;
    /**
     * Created by connect and then used by the sendRequest threads and by disconnect.
     */
    private Socket socket;

    public ProjectorClient(String ip, int port, Context context) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * Set this before connect or sendRequest, because the posted callbacks call it without a null
     * check.
     */
    public void setConnectionListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                socket = new Socket();
                try {
                    // Five-second connect timeout. A timeout or a refused connection lands in the
                    // catch and reports onConnectFailed.
                    socket.connect(new InetSocketAddress(ip, port), 5000);
                } catch (IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConnectFailed();
                        }
                    });
                    // Returning here keeps onConnected from also being reported after a failure.
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnected();
                    }
                });
            }
        }).start();
    }

    public void sendRequest(final int type, final int arg, Bundle extras) {
        // Read on the calling thread. A missing bundle or a missing extra leaves path null.
        final String path = extras == null ? null : extras.getString("filepath");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int pages;
                try {
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    out.writeInt(type);
                    out.writeInt(arg);
                    // A null path becomes a File with an empty name, which is not a file, so
                    // length is 0 and no bytes follow the header.
                    File file = new File(path == null ? "" : path);
                    final long length = file.isFile() ? file.length() : 0;
                    // The header order is fixed: int type, int arg, UTF name, long length, then
                    // exactly length bytes. The PC must read the fields in this order.
                    out.writeUTF(file.getName());
                    out.writeLong(length);
                    if (length > 0) {
                        InputStream in = new FileInputStream(file);
                        byte[] buffer = new byte[8192];
                        long sent = 0;
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            sent += n;
                            // Percent of the bytes sent so far; for example, 4096 of 16384 bytes
                            // gives 25. The arithmetic is long, so sent * 100 does not overflow
                            // for large files.
                            final int percent = (int) (sent * 100 / length);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(percent);
                                }
                            });
                        }
                        in.close();
                    }
                    out.flush();
                    // Blocks until the PC answers with one int. If the socket is closed meanwhile,
                    // this throws an IOException and onFailed is reported.
                    pages = new DataInputStream(socket.getInputStream()).readInt();
                } catch (IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Any count above 0 means the PC opened the file; 0 or a negative count
                        // gives onPageError.
                        if (pages > 0) {
                            listener.onFinished();
                        } else {
                            listener.onPageError();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Closing the socket makes a pending write or read on a sendRequest thread throw IOException,
     * which reports onFailed.
     */
    public void disconnect() {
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
