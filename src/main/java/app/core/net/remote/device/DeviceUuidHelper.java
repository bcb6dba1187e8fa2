/*
 * Makes one random UUID when the class loads and hands out the same string for the rest of the
 * process; a new start gives a new id.
 */
package app.core.net.remote.device;

import java.util.UUID;

/**
 * The id that tells this device to the server; one for the whole run.
 */
public class DeviceUuidHelper {
    private static final DeviceUuidHelper INSTANCE = new DeviceUuidHelper();

    private final String uuid = UUID.randomUUID().toString();

    public static DeviceUuidHelper getInstance() {
        return INSTANCE;
    }

    public String getUuid() {
        return uuid;
    }
}
