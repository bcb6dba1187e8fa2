package app.common.util;

/**
 * How the app names itself to the server.
 */
public class ClientType {
    /** The client type of the Android app, as the push registration sends it. */
    public static final int CLIENT_TYPE = 1;
    /** The client's name, as the invite-code service takes it. */
    public static final String CLIENT = "android";
}
