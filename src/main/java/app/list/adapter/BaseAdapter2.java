/*
 * Abstract contract for one row kind in a multi-type list: a subclass gives a view type number, a
 * layout resource id and the binding of an item to a holder of type V, while the two public fields
 * are filled from outside.
 */
package app.list.adapter;

import android.content.Context;

import java.util.List;

import viewholder.ItemViewHolder;

/**
 * Draws the rows of one view type of a {@link multitype.MultiTypeAdapter}: their layout and how an
 * item is bound to a row. context is the list's, set when the first row is made; data is the list's items,
 * set when a row is bound.
 */
public abstract class BaseAdapter2<T, V extends ItemViewHolder> {

    public Context context;
    public List<T> data;

    public abstract int getViewType();

    public abstract int getLayoutId();

    public abstract void onBind(V holder, T item, int position);
}
