/*
 * Walks the device's network interfaces for an IPv4 address and sends it back to the page through
 * triggerEvent. The lookup never fails outward: a socket error or no match gives an empty string.
 * The page's own argument is not read.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Answers the page with the device's IPv4 address ({"ip": ...}, empty when it has none).
 */
@JsClientName(name = "CLIENT_GET_IP")
public class GetIpExecutor extends BaseJsClient {
    public GetIpExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            // JSONObject.put throws only for a null key, so this catch is for the checked
            // exception and is not expected to run.
            triggerEvent(new JSONObject().put("ip", getIp()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first IPv4 address that is not the loopback one.
     */
    private static String getIp() {
        try {
            // Interfaces and addresses are taken in the order the system lists them, so with
            // several networks up the first match wins, whichever it is.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped; a device with only those answers
                    // {"ip": ""}.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}
