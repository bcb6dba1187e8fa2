/*
 * Reuses ShareChapterProvider's chapter-card drawing for TYPE_ACTIVITY rows, and feeds a keyword
 * in as its category.
 */
package app.note.detail;

/**
 * Draws the activity entries of DynamicRecommendAdapter (TYPE_ACTIVITY) as chapter cards.
 */
public class ShareProvider extends ShareChapterProvider {

    @Override
    public int getViewType() {
        return DynamicRecommendAdapter.TYPE_ACTIVITY;
    }

    public void setKeyword(String keyword) {
        // The keyword becomes the inherited category, with no separate keyword state.
        setCategory(keyword);
    }
}
