package app.list.adapter;

import android.content.Context;

import viewholder.ItemViewHolder;

/**
 * Draws the rows of one view type of a {@link multitype.MultiTypeAdapter}: their layout and how an
 * item is bound to a row. context is the list's, set when the first row is made.
 */
public abstract class BaseAdapter2<T, V extends ItemViewHolder> {

    public Context context;

    public abstract int getViewType();

    public abstract int getLayoutId();

    public abstract void onBind(V holder, T item, int position);
}
