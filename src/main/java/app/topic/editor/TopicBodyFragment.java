/*
 * Same screen as PlainTopicBodyFragment, except that the topic text is parsed as HTML before it is
 * set on the view.
 */
package app.topic.editor;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import app.main.mobile.topic.detail.PlainTopicBodyFragment;

/**
 * A topic whose text is rich text (HTML), shown formatted, with its replies.
 */
public class TopicBodyFragment extends PlainTopicBodyFragment {

    /**
     * The bundle is set as the fragment's arguments, so the system can recreate the fragment with
     * it.
     */
    public static TopicBodyFragment newInstance(Bundle args) {
        TopicBodyFragment fragment = new TopicBodyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void showContent(TextView view, String content) {
        // A null content clears the view instead of being passed to Html.fromHtml.
        view.setText(content == null ? null : Html.fromHtml(content));
    }
}
