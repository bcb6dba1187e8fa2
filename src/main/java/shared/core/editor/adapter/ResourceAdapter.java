/*
 * Lists SubjectResource items in an ArrayAdapter and writes each item's basic title into the
 * subject_resource_title text view of the caller's row layout.
 */
package shared.core.editor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.SubjectResource;

import java.util.List;

/**
 * Shows the title of each found question-bank document in the given row layout.
 */
public class ResourceAdapter extends ArrayAdapter<SubjectResource> {

    public ResourceAdapter(Context context, int resource, List<SubjectResource> objects) {
        // Passing the text view id lets ArrayAdapter bind into that view, where it first puts the
        // item's toString. getView then replaces that text with the basic title.
        super(context, resource, R.id.subject_resource_title, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.subject_resource_title)).setText(getItem(position).getBasicTitle());
        return view;
    }
}
