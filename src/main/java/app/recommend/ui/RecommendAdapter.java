package app.recommend.ui;

import static com.elnoren.mobile.study.home.mainpage.RecommendType.AdapterType.*;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import app.home.holder.BannerViewHolder;
import app.home.holder.ClassicsViewHolder;
import app.home.holder.ColumnHorizontalHolder;
import app.home.holder.ColumnViewHolder;
import app.home.holder.EmptyColumnHolder;
import app.home.holder.GroupViewHolder;
import app.home.holder.JournalColumnHolder;
import app.home.holder.LiveColumnHolder;
import app.home.holder.RecommendStyleHolder;
import app.home.holder.RecommendVideoHolder;
import app.home.holder.RecommendWebHolder;
import app.home.holder.SubjectColumnHolder;
import app.home.holder.VideoColumnHolder;
import app.home.listener.HomeColumnListener;
import app.home.listener.RecommendClickListener;
import app.home.listener.ResourceLogListener;
import app.home.mainpage.ui.HomeRecommendData;
import app.core.common.util.LanguageUtils;
import study.home.recommend.DividerHolder;
import study.home.recommend.RecommendFooterHolder;
import app.core.mobile.home.recent.holder.RecentRecordHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Feed adapter whose rows, types and counts all come from HomeRecommendData.
 */
public class RecommendAdapter extends RecyclerView.Adapter {
    public Context context;
    public RecommendClickListener itemListener;
    public ResourceLogListener recordListener;
    public HomeColumnListener callback;
    public RecommendWebHolder.WebCallback webListener;
    public HomeRecommendData dataSource;
    /**
     * Banner state is keyed by item id, not position, so it stays with the item after insertions
     * and removals.
     */
    public Map<String, Parcelable> bannerStates = new HashMap<>();

    public ItemFilter itemFilter = new ItemFilter() {
        @Override
        public boolean accept(RecommendData data) {
            // Returns true when the data source lists the item as excluded.
            return dataSource.containsExcluded(data);
        }
    };

    public RecommendAdapter(Context context, HomeRecommendData dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    public void clearBannerStates() {
        if (bannerStates != null) {
            bannerStates.clear();
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.getTotalCount();
    }

    @Override
    public int getItemViewType(int position) {
        return dataSource.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DividerHolder) {
            bindDivider((DividerHolder) holder, position);
            return;
        }
        if (holder instanceof RecentRecordHolder) {
            bindRecord((RecentRecordHolder) holder, position);
            return;
        }
        if (holder instanceof BaseRecommendHolder) {
            Object data = dataSource.getItem(position);
            BaseRecommendHolder hd = (BaseRecommendHolder) holder;
            hd.setCallback(callback);
            hd.setItemListener(itemListener);
            hd.setItemFilter(itemFilter);
            // State is restored before bind so bind starts from the saved banner position.
            if (holder instanceof BannerViewHolder && data instanceof RecommendData) {
                String id = "" + ((RecommendData) data).getId();
                String key = "column_banner_" + id;
                Parcelable state = bannerStates.get(key);
                hd.restoreState(state);
            }
            // The cast fails unless the data source returns RecommendData at every position whose
            // holder is a BaseRecommendHolder.
            hd.bind((RecommendData) data);
            return;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are the enum ordinals, so reordering the AdapterType enum changes these
        // mappings.
        if (viewType == ITEM_TYPE_DIVIDER.ordinal()) {
            // Inflating with a null parent drops the layout params in the XML root.
            return new DividerHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page_divider, null));
        }
        if (viewType == ITEM_TYPE_RECORD.ordinal()) {
            return new RecentRecordHolder(LayoutInflater.from(context).inflate(R.layout.item_recent_record, null));
        }
        if (viewType == ITEM_TYPE_RECOMMEND.ordinal()) {
            return new RecommendStyleHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page_recommend, null));
        }
        if (viewType == ITEM_TYPE_RECOMMEND_VIDEO.ordinal()) {
            return new RecommendVideoHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page_recommend_video, null));
        }
        if (viewType == ITEM_TYPE_FOOTER.ordinal()) {
            return new RecommendFooterHolder(LayoutInflater.from(context).inflate(R.layout.home_record_footer, null));
        }
        if (viewType == ITEM_TYPE_RECOMMEND_LIVE.ordinal()) {
            return new LiveColumnHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_live, null));
        }
        if (viewType == ITEM_TYPE_COLUMN_VIDEO.ordinal()) {
            return new VideoColumnHolder(LayoutInflater.from(context).inflate(R.layout.home_video_view, null));
        }
        if (viewType == ITEM_TYPE_COLUMN_BOOK.ordinal()) {
            return new ColumnHorizontalHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_horizontal, null));
        }
        if (viewType == ITEM_TYPE_COLUMN_JOURNAL.ordinal()) {
            return new JournalColumnHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_horizontal, null));
        }
        if (viewType == ITEM_TYPE_COLUMN_GROUP.ordinal()) {
            return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_horizontal, null));
        }
        if (viewType == ITEM_TYPE_COLUMN_AUDIO.ordinal()) {
            return new ColumnViewHolder(LayoutInflater.from(context).inflate(R.layout.home_common_root_view, null));
        }
        if (viewType == ITEM_TYPE_COLUMN_CLASSIC.ordinal()) {
            return new ClassicsViewHolder(LayoutInflater.from(context).inflate(R.layout.home_common_root_view, null));
        }
        if (viewType == ITEM_TYPE_COLUMN_SUBJECT.ordinal()) {
            return new SubjectColumnHolder(LayoutInflater.from(context).inflate(R.layout.home_common_root_view, null));
        }
        if (viewType == ITEM_TYPE_COLUMN_BANNER.ordinal()) {
            return new BannerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_banner, null));
        }
        if (viewType == ITEM_TYPE_RECOMMEND_WEB.ordinal() || viewType == ITEM_TYPE_COLUMN_WEB.ordinal()) {
            // Both web view types share one holder, which receives webListener at creation.
            // Setting the listener later does not reach holders that already exist.
            return new RecommendWebHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page_web, null), webListener);
        }
        // Unknown types fall back to an empty holder instead of failing.
        return new EmptyColumnHolder(LayoutInflater.from(context).inflate(R.layout.item_home_other, null));
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bvh = (BannerViewHolder) holder;
            Parcelable bannerState = bvh.saveState();
            // A recycled holder can have NO_POSITION (-1) once its item is removed, and then no
            // state is saved.
            if (holder.getAdapterPosition() >= 0) {
                Object data = dataSource.getItem(holder.getAdapterPosition());
                if (data instanceof RecommendData) {
                    String id = "" + ((RecommendData) data).getId();
                    String key = "column_banner_" + id;
                    bannerStates.put(key, bannerState);
                }
            }
        }
    }

    private void bindDivider(DividerHolder holder, int position) {
        holder.bind(dataSource.getItem(position), position);
        holder.setListener(new DividerHolder.DividerListener() {
            @Override
            public void onArrowChanged(int state) {
                if (state == 1) {
                    // The rows open right below the divider. For example, a divider at 3 with 4
                    // added rows gives inserted range 4–7.
                    int addCount = dataSource.expandRecent();
                    if (addCount > 0) {
                        // Counts of zero or less skip the notify, so there is no empty range
                        // update.
                        notifyItemRangeInserted(position + 1, addCount);
                    }
                } else {
                    int delCount = dataSource.collapseRecent();
                    if (delCount > 0) {
                        notifyItemRangeRemoved(position + 1, delCount);
                    }
                }
            }

            @Override
            public void onRotationEnd() {
                if (recordListener != null) {
                    recordListener.onRefresh();
                }
            }

            @Override
            public void onEnterClick() {
                if (recordListener != null) {
                    recordListener.onRetry();
                }
            }
        });
    }

    private void bindRecord(RecentRecordHolder holder, int position) {
        Object data = dataSource.getItem(position);
        // reset clears state left over from the recycled row, since the badge below is only ever
        // turned on.
        holder.reset();
        if (data instanceof ResourceLog) {
            ResourceLog log = (ResourceLog) data;
            holder.topIcon.setVisibility(View.VISIBLE);
            holder.topIcon.setClickable(true);
            if (log.getTopSign() == 1) {
                holder.topIcon.setImageResource(LanguageUtils.isEnglish() ? R.drawable.ic_recent_top_signed_en
                        : R.drawable.ic_recent_top_signed);
            } else {
                holder.topIcon.setImageResource(LanguageUtils.isEnglish() ? R.drawable.ic_recent_top_unsign_en
                        : R.drawable.ic_recent_top_unsign);
            }
            holder.topIcon.setOnClickListener(view -> {
                if (recordListener != null) {
                    recordListener.onResourceLogClick(log);
                }
            });
            holder.bind(log, position);
            // The badge shows only on the last recent row, and only while the mode is 1.
            if (position == dataSource.getRecentCount() - 1
                    && dataSource.getMode() == 1) {
                holder.badgeView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setRecordListener(ResourceLogListener listener) {
        this.recordListener = listener;
    }

    public void setCallback(HomeColumnListener callback) {
        this.callback = callback;
    }

    public void setItemListener(RecommendClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setWebListener(RecommendWebHolder.WebCallback webListener) {
        this.webListener = webListener;
    }

    public interface ItemFilter {
        boolean accept(RecommendData data);
    }
}
