/*
 * Process-wide single instance that holds at most one binding to ProjectorService. Each connect()
 * unbinds the previous connection, then binds a new one. The chosen device travels in an "args"
 * bundle under "device", the key that ProjectorBinder reads.
 */
package app.net.module.projector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.elnoren.mobile.projector.Device;
import com.elnoren.mobile.projector.ProjectorService;

/**
 * Connects the phone to a projector PC by binding ProjectorService with the chosen device; a new
 * connection replaces the previous one.
 */
public class ProjectorConnector {

    private static final ProjectorConnector INSTANCE = new ProjectorConnector();

    private Context appContext;
    private ServiceConnection connection;

    public static ProjectorConnector getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two callers cannot interleave the unbind of the old connection with the
     * storing of the new one.
     */
    public synchronized void connect(Context context, Device device) {
        if (connection != null) {
            // Uses the context saved by the earlier call, the one the old connection was bound
            // with.
            appContext.unbindService(connection);
        }
        // The application context keeps the binding independent of the calling activity's
        // lifetime.
        appContext = context.getApplicationContext();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        Intent intent = new Intent(appContext, ProjectorService.class);
        intent.putExtra("args", args);
        // BIND_AUTO_CREATE creates the service if needed and keeps it running while this binding
        // exists.
        appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
