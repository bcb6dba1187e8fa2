/*
 * Builds its own overlay in code: a centred progress bar and a full-size message text stacked in a
 * FrameLayout, with showState switching between them. A null message means loading and a text
 * means an error. Tapping the text goes back to loading before it calls the listener's onReload.
 * Every show method does nothing until the view exists, and showContent hides the whole overlay.
 */
package app.mobile.main.loadstate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a screen's content while it loads, or shows why loading failed; tapping the message asks
 * the listener to load again.
 */
public class LoadStateFragment extends Fragment {

    /**
     * May stay null, in which case a tap only switches the overlay back to loading.
     */
    private LoadStateHelper.LoadStateListener listener;
    private ProgressBar progressBar;
    private TextView messageView;

    public void setListener(LoadStateHelper.LoadStateListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        progressBar = new ProgressBar(inflater.getContext());
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new TextView(inflater.getContext());
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(View.GONE);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is switched to loading before onReload runs, so the listener sees
                // the spinner and may put a new error over it.
                showState(null, 0);
                if (listener != null) {
                    listener.onReload();
                }
            }
        });
        root.addView(messageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** Shows message with the icon iconRes (0 for none), or loading for a null message. */
    public void showState(String message, int iconRes) {
        // Calls made before onCreateView, or after the view is gone, are dropped rather than
        // queued.
        if (getView() == null) {
            return;
        }
        getView().setVisibility(View.VISIBLE);
        progressBar.setVisibility(message == null ? View.VISIBLE : View.GONE);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        // An iconRes of 0 clears the top drawable, so the icon of an earlier error does not
        // linger.
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
    }

    /** Shows why loading failed; a tap loads again. */
    public void showError(String message, int iconRes) {
        showState(message, iconRes);
    }

    /** Uncovers the content. */
    public void showContent(FragmentManager fragmentManager) {
        // Hides the root instead of removing the fragment, so a later showState can cover the
        // content again.
        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
    }
}
