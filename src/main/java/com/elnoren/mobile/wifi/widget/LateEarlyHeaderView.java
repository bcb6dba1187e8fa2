/*
 * A list header that shows a date line and an error panel for the late or early-leave list. It
 * fills the width and wraps its content when created. setEmptyState chooses the panel's message
 * and switches the height between wrap and full-height.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class LateEarlyHeaderView extends LinearLayout {

    public TextView dateTextView;
    public ASErrorLayout errorLayout;

    public LateEarlyHeaderView(Context context) {
        this(context, null);
    }

    public LateEarlyHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LateEarlyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_late_early_header, this);
        setOrientation(VERTICAL);
        setBackgroundColor(getContext().getResources().getColor(R.color.out_bg));
        // RecyclerView params are set here so that setEmptyState can cast getLayoutParams() back
        // to this type.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        dateTextView = (TextView) findViewById(R.id.dateTv);
        errorLayout = (ASErrorLayout) findViewById(R.id.errorLayout);
    }

    public LateEarlyHeaderView setDateText(String text){
        dateTextView.setText(text);
        return this;
    }

    /**
     * isEmpty and hasError decide the panel: the data-error message when both are true, the
     * no-data message when only isEmpty is true, and hidden otherwise. empty only sets the height.
     */
    public LateEarlyHeaderView setEmptyState(boolean empty, boolean isEmpty, boolean hasError) {
        if (isEmpty) {
            if (hasError) {
                errorLayout.setIcon(R.drawable.as_nodata_icon).setMessage(R.string.wf_data_error).setVisibility(VISIBLE);
            } else {
                errorLayout.setIcon(R.drawable.as_nodata_icon).setMessage(R.string.wf_no_data).setVisibility(VISIBLE);
            }
        } else {
            errorLayout.setVisibility(GONE);
        }

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getLayoutParams();
        params.width = RecyclerView.LayoutParams.MATCH_PARENT;
        // When empty is true the header wraps its content; otherwise it takes the parent's full
        // height.
        params.height = empty ? RecyclerView.LayoutParams.WRAP_CONTENT : RecyclerView.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        return this;
    }
}
