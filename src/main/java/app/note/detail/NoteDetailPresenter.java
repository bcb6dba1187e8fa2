package app.note.detail;

import android.os.Bundle;

import editor.reply.ReplyPresenter;

/**
 * The reply panel of a note (its arguments name the note, the reply answered and the reply
 * edited), with the page of the note that it shows.
 */
public class NoteDetailPresenter extends ReplyPresenter {
    public NoteDetailFragment view;
    public String courseUrl;
    public String resourceId;

    public static NoteDetailPresenter newInstance(Bundle args) {
        NoteDetailPresenter presenter = new NoteDetailPresenter();
        presenter.setArguments(args);
        return presenter;
    }

    public void attachView(NoteDetailFragment view) {
        this.view = view;
    }

    public void setCourseUrl(String courseUrl) {
        this.courseUrl = courseUrl;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /** A file of the page was saved under the name. */
    public void onFileSaved(String name) {
        if (getActivity() != null) {
            app.common.util.ToastUtils.show(getActivity(), name);
        }
    }
}
