package app.core.course.view.chapter.detail.content.page;

import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

/**
 * A chapter's content page of a course: a web page whose editors may add course work.
 */
public class ChapterFragment extends WebAppViewerFragment {
}
