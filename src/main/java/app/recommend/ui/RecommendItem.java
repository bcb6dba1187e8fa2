package app.recommend.ui;

/**
 * Marker type with no members.
 */
public interface RecommendItem {
}
