/*
 * Builds holders for a list's footer row, either from a view the caller already has or from a
 * layout inflated for the parent.
 */
package app.note.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The holder of a list's footer row.
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterViewHolder(View itemView) {
        super(itemView);
    }

    public static FooterViewHolder create(Context context, View itemView) {
        return new FooterViewHolder(itemView);
    }

    public static FooterViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // Passing false leaves attaching to the RecyclerView, and the parent only supplies the
        // layout params.
        return new FooterViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }
}
