/*
 * Caches a row's child views by id, so each findViewById runs once per holder. The setters look
 * views up through that cache and return the holder, so calls can be chained.
 */
package viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * The holder of one row of a multi-type list: finds the row's views by id, once each, and sets
 * their text and visibility.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // An id that isn't found is stored as null as well, so a later call searches again. A cast
        // to the wrong view type fails where the result is used.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public ItemViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    /** Shows the view, or hides it keeping its room. */
    public ItemViewHolder setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** Shows the view, or takes it out of the layout. */
    public ItemViewHolder setVisibleOrGone(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Takes the view out of the layout, or shows it. */
    public ItemViewHolder setGone(int id, boolean gone) {
        // Negates into setVisibleOrGone, so setGone(id, true) gives GONE and setGone(id, false)
        // gives VISIBLE.
        return setVisibleOrGone(id, !gone);
    }
}
