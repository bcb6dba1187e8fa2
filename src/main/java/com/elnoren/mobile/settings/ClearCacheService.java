/*
 * Holds only the callback interface, whose clear method takes no arguments and returns nothing.
 */
package com.elnoren.mobile.settings;

/**
 * Clearing the app's cache; a caller may hook its own clearing in through the callback.
 */
public class ClearCacheService {

    public interface ClearCacheCallback {
        void clear();
    }
}
