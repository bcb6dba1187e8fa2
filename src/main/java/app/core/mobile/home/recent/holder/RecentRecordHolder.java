/*
 * Holds the views of one recent-record row, looked up once when the row is made. reset clears the
 * title and hides the pin icon and badge before a recycled row shows another record. bind sets
 * only the title, so the icon and badge stay hidden unless other code shows them.
 */
package app.core.mobile.home.recent.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;

/**
 * A row of the home page's recent records: the record's title, its pin icon and a badge.
 */
public class RecentRecordHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView topIcon;
    public View badgeView;

    public RecentRecordHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_record_title);
        topIcon = itemView.findViewById(R.id.iv_record_top);
        badgeView = itemView.findViewById(R.id.view_record_badge);
    }

    /** Clears what an earlier record left on the recycled row. */
    public void reset() {
        titleView.setText(null);
        topIcon.setVisibility(View.GONE);
        badgeView.setVisibility(View.GONE);
    }

    public void bind(ResourceLog log, int position) {
        titleView.setText(log.getTitle());
    }
}
