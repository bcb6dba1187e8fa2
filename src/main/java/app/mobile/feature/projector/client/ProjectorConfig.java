/*
 * Holds the projector port, taken from ProjectorBinder, and a shared ip that stays null until
 * something assigns it.
 */
package app.mobile.feature.projector.client;

import app.net.module.projector.ProjectorBinder;

/**
 * Where the projector PC listens: the chosen device's address and the projector port.
 */
public class ProjectorConfig {
    public static final int PORT = ProjectorBinder.PORT;

    public static String ip;
}
