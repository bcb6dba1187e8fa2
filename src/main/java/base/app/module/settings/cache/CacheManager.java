package base.app.module.settings.cache;

/**
 * Manager of the app's cached files.
 */
public class CacheManager {
}
