/*
 * Adds a typed add(String) to org.json's JSONArray, which appends the value through put.
 */
package app.data.json;

import org.json.JSONArray;

/**
 * A JSON array of strings.
 */
public class StringArray extends JSONArray {

    public void add(String value) {
        put(value);
    }
}
