/*
 * Receives UDP datagrams on one port in a blocking loop and passes each datagram's text, decoded
 * as UTF-8, to the listener. scan() runs on the caller's thread until stop() is called from
 * another thread. stop() sets the flag and closes the socket, which wakes the waiting receive.
 */
package app.net.module.projector;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Listens on a UDP port for the announcements that projector PCs broadcast on the LAN and hands
 * each announcement's text to the listener.
 */
public class DeviceScanner {

    public static final int DEFAULT_PORT = 8981;

    private final DatagramSocket socket;
    private OnDeviceFoundListener listener;
    /**
     * Volatile because stop() writes it on another thread while the scan loop reads it.
     */
    private volatile boolean stopped;

    public DeviceScanner() throws SocketException {
        this(DEFAULT_PORT);
    }

    public DeviceScanner(int port) throws SocketException {
        socket = new DatagramSocket(port);
    }

    public void setOnDeviceFoundListener(OnDeviceFoundListener listener) {
        this.listener = listener;
    }

    /** Receives announcements until stopped; blocks the calling thread. */
    public void scan() throws IOException {
        // The buffer is reused for every packet; only getLength() bytes are decoded, so leftovers
        // from a longer earlier datagram are never read. A datagram longer than 4096 bytes is cut
        // short.
        byte[] buffer = new byte[4096];
        while (!stopped) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (SocketException e) {
                // stop() closes the socket to end a waiting receive.
                if (stopped) {
                    return;
                }
                // A socket error that happens without stop() is passed on to the caller.
                throw e;
            }
            // The listener is read for each packet, so one set while scanning takes effect on the
            // next announcement.
            if (listener != null) {
                listener.onDeviceFound(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            }
        }
    }

    public void stop() {
        stopped = true;
        socket.close();
    }

    public interface OnDeviceFoundListener {
        void onDeviceFound(String address);
    }
}
