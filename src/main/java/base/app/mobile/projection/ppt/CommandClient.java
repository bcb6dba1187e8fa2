/*
 * Binary command client for a projector PC. connect opens the socket on a background thread and
 * reports onConnected or onConnectFailed. After that, each send writes the command number as a
 * four-byte big-endian int and reads two ints back, the echoed command and a result code. The
 * volatile flags let the UI see whether work is in flight, and every callback is posted to the
 * main looper. The listener must be set before connect or send, since it is called directly.
 */
package base.app.mobile.projection.ppt;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.projector.pptprojector.bean.Cmd;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one command at a time to the projector PC (its number as an int) and reads the answer (the
 * command number and the result code). Work runs on a background thread; the listener is told on
 * the main thread.
 */
public class CommandClient {

    /** Told of the connection and of each answer. */
    public interface Listener {
        void onConnected();

        void onConnectFailed();

        void onSendFailed(Cmd cmd);

        void onResult(Cmd cmd);
    }

    private final String ip;
    private final int port;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private Socket socket;
    /**
     * volatile because these flags are written on worker threads and read from the UI thread.
     */
    private volatile boolean connected;
    private volatile boolean connecting;
    private volatile boolean sending;

    public CommandClient(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isSending() {
        return sending;
    }

    public void connect() {
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each connect makes a new socket and replaces the field, so send uses the socket
                // of the latest connect.
                socket = new Socket();
                try {
                    // Five-second timeout; any failure leaves connected false, so the callback
                    // reports onConnectFailed.
                    socket.connect(new InetSocketAddress(ip, port), 5000);
                    connected = true;
                } catch (IOException e) {
                    connected = false;
                }
                // Cleared before the post, so isConnecting is already false when the listener
                // runs.
                connecting = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connected) {
                            listener.onConnected();
                        } else {
                            listener.onConnectFailed();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Must follow a successful connect, because it writes to that socket.
     */
    public void send(final Cmd cmd) {
        sending = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cmd answer = null;
                try {
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    // DataOutputStream writes big-endian: command 3 goes out as the bytes 00 00 00
                    // 03.
                    out.writeInt(cmd.getCmd());
                    out.flush();
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    answer = new Cmd();
                    // Read in order, first the command number and then the result code. A stream
                    // that ends early throws EOFException, so the send counts as failed.
                    answer.setCmd(in.readInt());
                    answer.setResult(in.readInt());
                } catch (IOException e) {
                    answer = null;
                }
                sending = false;
                final Cmd result = answer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onResult(result);
                        } else {
                            // The command sent is handed back, so the caller knows which command
                            // failed.
                            listener.onSendFailed(cmd);
                        }
                    }
                });
            }
        }).start();
    }

    public void close() {
        // Cleared first, so isConnected is false at once; closing also makes a blocked send throw,
        // which then reports onSendFailed.
        connected = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
