package app.core.main.storage;

/**
 * Storage helpers.
 */
public class StorageHelper {
}
