package com.elnoren.study.screencast;

/**
 * The class screen cast: which page is cast to the classroom screen, and from where.
 */
public class ClassCastScreenManager {
    private static final ClassCastScreenManager INSTANCE = new ClassCastScreenManager();

    public String url;
    public int source;
    public boolean casting;

    public static ClassCastScreenManager getInstance() {
        return INSTANCE;
    }

    /**
     * Casts the page at url; source tells which screen started it (2: the web screen).
     */
    public void startCast(String url, int source) {
        this.url = url;
        this.source = source;
        casting = true;
    }

    /**
     * Stops the cast that the source started; a cast from another source goes on.
     */
    public void stopCast(int source) {
        if (casting && this.source == source) {
            casting = false;
            url = null;
        }
    }
}
