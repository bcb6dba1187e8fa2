package app.core.study.resource;

/**
 * Holds where a list's rows come from, for the screens that list them.
 */
public class DataSourceHolder {
}
