/*
 * Builds one pager page. init stores a drawable id and a text in the fragment's arguments.
 * onCreateView later inflates the subclass's layout, puts that drawable into its ivPageImage view,
 * and sends taps on the whole page to the subclass's onClick. init must run before the fragment
 * shows its view, because onCreateView reads getArguments() directly.
 */
package lib.app.net.page.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;

/**
 * A page of a pager: shows its image in the layout that {@link #getLayoutId} names; taps go to
 * {@link #onClick}.
 */
public abstract class BasePageFragment extends Fragment implements View.OnClickListener {
    public static final String ARG_DRAWABLE = "drawableId";
    public static final String ARG_TEXT = "text";

    /** Hands the page its image and text. */
    public static Fragment init(BasePageFragment fragment, int drawableId, String text) {
        Bundle args = new Bundle();
        args.putInt(ARG_DRAWABLE, drawableId);
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ImageView image = view.findViewById(R.id.ivPageImage);
        // -1 marks a missing drawable. In that case, or when the layout has no ivPageImage, the
        // image stays as the layout sets it.
        int drawableId = getArguments().getInt(ARG_DRAWABLE, -1);
        if (image != null && drawableId != -1) {
            image.setImageResource(drawableId);
        }
        view.setOnClickListener(this);
        return view;
    }
}
