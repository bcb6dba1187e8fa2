/*
 * Binds a recommend row for a multi-type list. The DynamicRecommendList item goes to a
 * ShareDynamicRecommendItemView along with the recommend listener, and a tap on the whole row goes
 * to the item listener. The visible flag and both listeners are fields, so changes apply at the
 * next bind.
 */
package app.note.detail;

import android.os.Parcelable;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;

import app.list.adapter.BaseAdapter2;
import viewholder.ItemViewHolder;

/**
 * Draws the recommend rows of DynamicRecommendAdapter (TYPE_RECOMMEND); they can be hidden.
 */
public class RecommendItemProvider extends BaseAdapter2<Parcelable, ItemViewHolder> {
    private boolean visible = true;
    private ShareDynamicRecommendItemView.RecommendListener recommendListener;
    private ItemListener itemListener;

    public interface ItemListener {
        void onItemClick(DynamicRecommendList recommends);
    }

    @Override
    public int getViewType() {
        return DynamicRecommendAdapter.TYPE_RECOMMEND;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_dynamic_recommend;
    }

    @Override
    public void onBind(ItemViewHolder holder, Parcelable item, int position) {
        final DynamicRecommendList recommends = (DynamicRecommendList) item;
        ShareDynamicRecommendItemView recommendView = holder.getView(R.id.recommendView);
        // Only the inner view is hidden, not holder.itemView, which keeps its click listener.
        recommendView.setVisibility(visible ? View.VISIBLE : View.GONE);
        recommendView.setRecommendListener(recommendListener);
        recommendView.setData(recommends);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no item listener set, row taps are ignored.
                if (itemListener != null) {
                    itemListener.onItemClick(recommends);
                }
            }
        });
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The two setListener overloads choose their target by argument type, so a bare null argument
     * does not compile without a cast.
     */
    public void setListener(ShareDynamicRecommendItemView.RecommendListener listener) {
        this.recommendListener = listener;
    }

    public void setListener(ItemListener listener) {
        this.itemListener = listener;
    }
}
