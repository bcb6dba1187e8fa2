/*
 * Wraps a GsonBuilder: call configure before build to get a Gson that leaves characters such as <
 * and > unescaped.
 */
package app.parse.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Builds the Gson that writes the app's beans into editor pages.
 */
public class JsonBuilder {
    private final GsonBuilder builder = new GsonBuilder();

    /**
     * Keeps HTML characters as they are, since the JSON goes into a page's script.
     */
    public JsonBuilder configure() {
        builder.disableHtmlEscaping();
        return this;
    }

    public Gson build() {
        // Each call makes a new Gson from the builder's current settings.
        return builder.create();
    }
}
