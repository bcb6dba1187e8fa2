package app.study.mobile.tools;

/**
 * Which features the chat shows.
 */
public class FeatureHelper {
}
