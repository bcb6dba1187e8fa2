/*
 * Process-wide holder of the screen connection and the current projection command, reached through
 * getInstance(); callers read and write its public fields directly.
 */
package app.client.mobile.projection.screen;

/**
 * Holds the connection to the classroom screen that course pages project to.
 */
public class ProjectorManager {
    /**
     * One instance, created eagerly when the class loads, so every caller shares the same fields.
     */
    private static final ProjectorManager INSTANCE = new ProjectorManager();

    /**
     * The connection to the screen, or null while none is made.
     */
    public Object session;

    /**
     * The command that projects now, or null.
     */
    public String projection;

    public static ProjectorManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the field as callers last assigned it; this class never assigns it.
     */
    public Object getSession() {
        return session;
    }

    /**
     * Projects what the page's command names.
     */
    public void startProjection(String command) {
        projection = command;
    }

    /**
     * Ends the projection.
     */
    public void stopProjection(String command) {
        // Clears the command whatever argument is passed.
        projection = null;
    }
}
