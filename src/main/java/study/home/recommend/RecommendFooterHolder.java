/*
 * Holds the footer row's single text view; there is no bind method, so callers set its text
 * directly.
 */
package study.home.recommend;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class RecommendFooterHolder extends RecyclerView.ViewHolder {
    public TextView contentView;

    public RecommendFooterHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.tv_content);
    }
}
