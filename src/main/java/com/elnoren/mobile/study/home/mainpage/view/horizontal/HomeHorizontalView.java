package com.elnoren.mobile.study.home.mainpage.view.horizontal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A home column's row of items that scrolls sideways. The creator makes and fills the cells; in
 * PAGE_SCALE mode it is also told which item is in focus, and that item is scaled up.
 */
public class HomeHorizontalView extends FrameLayout {

    /** Makes the cells and describes the item in focus. */
    public interface VHCreator {
        ItemHolder createViewHolder(ViewGroup parent);

        void bindItem(ItemHolder viewHolder, Object data, int position);

        /** How much the item in focus is scaled in PAGE_SCALE mode. */
        float getItemScale();
    }

    /** One cell; itemCount is the number of items in the row. */
    public abstract static class ItemHolder extends RecyclerView.ViewHolder {
        public int itemCount;

        public ItemHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindItem(Object data, HRecyclerView.Mode mode, int position);
    }

    private final HRecyclerView recyclerView;
    private final List<Object> items = new ArrayList<>();
    private VHCreator creator;
    private HRecyclerView.Mode mode = HRecyclerView.Mode.LINEAR;
    private RecyclerView.ItemDecoration decoration;

    public HomeHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new HRecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView.setAdapter(new RecyclerView.Adapter<ItemHolder>() {
            @NonNull
            @Override
            public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return creator.createViewHolder(parent);
            }

            @Override
            public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
                holder.itemCount = items.size();
                holder.bindItem(items.get(position), mode, position);
            }

            @Override
            public int getItemCount() {
                return creator == null ? 0 : items.size();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    focus(((LinearLayoutManager) view.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
                }
            }
        });
    }

    public void setVHCreator(VHCreator creator) {
        this.creator = creator;
    }

    public void setMode(HRecyclerView.Mode mode) {
        this.mode = mode;
    }

    /** Spaces the items; replaces the one set before. */
    public void setHDecoration(RecyclerView.ItemDecoration decoration) {
        if (this.decoration != null) {
            recyclerView.removeItemDecoration(this.decoration);
        }
        this.decoration = decoration;
        recyclerView.addItemDecoration(decoration);
    }

    public void setData(List<?> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        // Posted so the new cells are laid out by the time the first one is scaled.
        recyclerView.post(() -> focus(0));
    }

    private void focus(int position) {
        if (mode != HRecyclerView.Mode.PAGE_SCALE || creator == null || position < 0 || position >= items.size()) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float scale = recyclerView.getChildAdapterPosition(child) == position ? creator.getItemScale() : 1f;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        creator.bindItem(holder instanceof ItemHolder ? (ItemHolder) holder : null, items.get(position), position);
    }
}
