package base.app.module.settings.cache;

/**
 * Helper of the settings screen's cache clearing.
 */
public class CacheHelper {
}
