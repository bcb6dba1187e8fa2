/*
 * Wraps another RecyclerView adapter and can append one footer row after its items, which acts as
 * a load-more trigger. Item count, view type, holder creation and binding go to the inner adapter
 * except at the footer position, which exists only while the footer flag is set. Binding the
 * footer row calls the load-more listener. The footer view comes from setFooterView or, if none
 * was given, from the layout resource. Grid and staggered-grid layouts get the footer stretched
 * across all columns.
 */
package app.note.detail;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public class FooterAdapterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Sits near Integer.MAX_VALUE to keep it apart from the inner adapter's view types; an inner
     * type with this value would get a footer holder.
     */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE - 2;

    private RecyclerView.Adapter innerAdapter;

    private boolean footerVisible;
    private View footerView;
    private int footerLayoutRes;
    private OnLoadMoreListener loadMoreListener;


    public FooterAdapterWrapper(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    private boolean isFooterAt(int position) {
        // Any position at or past the inner count is the footer; with 5 inner items and the footer
        // shown, the count is 6 and position 5 is the footer.
        return footerVisible && position >= innerAdapter.getItemCount();
    }

    public boolean hasFooter() {
        return footerVisible;
    }

    public FooterAdapterWrapper setFooterLayoutRes(int footerLayoutRes) {
        this.footerLayoutRes = footerLayoutRes;
        return this;
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + (footerVisible ? 1 : 0);
    }


    @Override
    public int getItemViewType(int position) {
        if (isFooterAt(position))
            return TYPE_FOOTER;
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        GridSpanHelper.applySpanLookup(innerAdapter, recyclerView, new GridSpanHelper.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position) {
                // The footer takes every span of the grid; other rows keep the earlier lookup's
                // size, or 1 when there was none.
                if (isFooterPosition(FooterAdapterWrapper.this, position))
                    return layoutManager.getSpanCount();
                return oldLookup != null ? oldLookup.getSpanSize(position) : 1;
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding the footer is the load-more signal, so the listener runs each time the footer
        // row is bound, not once per scroll.
        if (isFooterAt(position)) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        } else {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            if (footerView != null) {
                return FooterViewHolder.create(parent.getContext(), footerView);
            } else {
                return FooterViewHolder.create(parent.getContext(), parent, footerLayoutRes);
            }
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    public static boolean isFooterPosition(FooterAdapterWrapper adapter, int position) {
        return adapter.isFooterAt(position);
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
        // Staggered grids have no span lookup, so the footer is made full width here when its view
        // is attached.
        if (isFooterAt(holder.getLayoutPosition())) {
            setFullSpan2(holder);
        }
    }

    public void setFooterVisible(boolean footerVisible) {
        // No change notification is sent here, so the list shows the new count only after the
        // caller notifies the adapter.
        this.footerVisible = footerVisible;
    }

    private void setFullSpan2(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Layouts other than a staggered grid keep their params unchanged.
        if (lp == null || !(lp instanceof StaggeredGridLayoutManager.LayoutParams))
            return;
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
        layoutParams.setFullSpan(true);
    }

    public FooterAdapterWrapper setLoadMoreListener(OnLoadMoreListener listener) {
        // A null listener is ignored, so an existing listener cannot be cleared through this
        // setter.
        if (null != listener)
            this.loadMoreListener = listener;
        return this;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public FooterAdapterWrapper setFooterView(View footerView) {
        this.footerView = footerView;
        return this;
    }
}
