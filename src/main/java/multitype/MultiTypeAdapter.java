/*
 * Sends each RecyclerView row to a provider looked up by view type. getItemViewType asks the
 * subclass for the item's type. onCreateViewHolder inflates that provider's layout into a plain
 * ItemViewHolder. onBindViewHolder hands the provider the whole list before it binds one item.
 * Providers must be registered through init before the adapter is attached, because a view type
 * with no provider makes the lookup return null.
 */
package multitype;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.list.adapter.BaseAdapter2;
import viewholder.ItemViewHolder;

/**
 * A list of items of several kinds: each item's view type (getItemType) picks the registered
 * provider that makes and binds its row.
 */
public abstract class MultiTypeAdapter<T, V extends ItemViewHolder> extends RecyclerView.Adapter<V> {

    /** The providers of the view types. */
    public static class Providers<T, V extends ItemViewHolder> {
        /**
         * Keyed by each provider's own getViewType, so registering a second provider with the same
         * type replaces the first.
         */
        private final SparseArray<BaseAdapter2<T, V>> byType = new SparseArray<>();

        public void register(BaseAdapter2<T, V> provider) {
            byType.put(provider.getViewType(), provider);
        }

        public BaseAdapter2<T, V> get(int viewType) {
            return byType.get(viewType);
        }
    }

    public final Providers<T, V> providers = new Providers<>();
    protected List<T> data;

    public MultiTypeAdapter(@Nullable List<T> data) {
        // A null list becomes an empty one, so getItemCount and getItemViewType always have a list
        // to read.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /** Registers the providers; called by the subclass's constructor. */
    public void init() {
        initProviders();
    }

    public abstract void initProviders();

    public abstract int getItemType(T item);

    @Override
    public int getItemViewType(int position) {
        return getItemType(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseAdapter2<T, V> provider = providers.get(viewType);
        // The provider only receives a context here, once a row of its type is being created.
        provider.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(provider.getLayoutId(), parent, false);
        return (V) new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        BaseAdapter2<T, V> provider = providers.get(holder.getItemViewType());
        // The provider sees the adapter's current list on every bind, so it can read neighbouring
        // items by position.
        provider.data = data;
        provider.onBind(holder, data.get(position), position);
    }
}
