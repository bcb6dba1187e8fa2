/*
 * Holds at most one OkHttp web socket, keyed by the teacher uid it was opened for, with a ping
 * every 30 seconds. The instance's monitor guards all state. connect reuses a live socket for the
 * same teacher, and otherwise closes the old one and opens a new one. The listener clears the
 * field when its socket fails or the server starts closing. isConnected and send look only at
 * whether the field is set, so they report a connection from connect onwards, even before the
 * handshake finishes.
 */
package app.mobile.screencast.core.socket;

import java.util.concurrent.TimeUnit;

import app.net.ApiUrls;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The class socket: the one connection to the teacher's classroom screen, opened for a teacher uid.
 */
public class WebSocketManager {
    private static final String SOCKET_URL = "https://screencast.example/socket?teaUid=%s";
    private static final WebSocketManager INSTANCE = new WebSocketManager();

    private final OkHttpClient client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
    private WebSocket socket;
    private String teacherUid;

    public static WebSocketManager getInstance() {
        return INSTANCE;
    }

    /**
     * Connects to the teacher's screen; an open connection to the same teacher stays as it is.
     */
    public synchronized void connect(String teacherUid) {
        // teacherUid must not be null here, since equals is called on it.
        if (socket != null && teacherUid.equals(this.teacherUid)) {
            return;
        }
        // disconnect also clears teacherUid, which is why it is set again right after.
        disconnect();
        this.teacherUid = teacherUid;
        Request request = new Request.Builder().url(ApiUrls.forServer(String.format(SOCKET_URL, teacherUid))).build();
        socket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
                synchronized (WebSocketManager.this) {
                    // Only the current socket is cleared, so a late failure of a socket that was
                    // already replaced leaves the new connection alone.
                    if (socket == webSocket) {
                        socket = null;
                    }
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                synchronized (WebSocketManager.this) {
                    if (socket == webSocket) {
                        socket = null;
                    }
                }
                // Answers the server's close with the normal closure code 1000 to finish the
                // closing handshake.
                webSocket.close(1000, null);
            }
        });
    }

    public synchronized boolean isConnected() {
        return socket != null;
    }

    /**
     * Sends a text message; false when no connection is open.
     */
    public synchronized boolean send(String text) {
        return socket != null && socket.send(text);
    }

    public synchronized void disconnect() {
        if (socket != null) {
            socket.close(1000, null);
            socket = null;
        }
        teacherUid = null;
    }
}
