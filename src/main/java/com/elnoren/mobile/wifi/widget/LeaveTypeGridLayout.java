/*
 * Arranges leave-type cells in a fixed-column grid. setLeaveTypes inflates one cell per entry,
 * showing either the count or the duration, colored by the type name. measureItems picks one cell
 * size, stores each cell's grid position in its margins and sets the overall size. onLayout then
 * places each cell at those margins with that size. setColumnCount must be called with a positive
 * value before a measure pass that has children.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.LeaveTypeBean;

import lib.common.mobile.tools.CollectionUtils;
import lib.common.mobile.wifi.attendance.leave.LeaveTypeColors;

import java.util.List;

public class LeaveTypeGridLayout extends LinearLayout {

    /**
     * Gap between cells in dp; spacingPx is its pixel form, derived once when the view is created.
     */
    public int spacingDp = 41;
    public int spacingPx;
    /**
     * Number of grid columns. It is 0 until setColumnCount is called, and measuring with children
     * then divides by it.
     */
    public int columnCount;

    /**
     * Shared cell size, updated in measureItems and used by onLayout for every child.
     */
    public int itemWidth;
    public int itemHeight;

    public LeaveTypeGridLayout(Context context) {
        this(context, null);
    }

    public LeaveTypeGridLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeaveTypeGridLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSpacing(attrs);
    }

    private void initSpacing(AttributeSet attributeSet) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, at density 3.0 this gives (int) 123.0 = 123 px.
        spacingPx = (int) (spacingDp * dm.density);
    }

    public LeaveTypeGridLayout setColumnCount(int count) {
        this.columnCount = count;
        return this;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // After LinearLayout places its children, each child is moved again to the grid position
        // stored in its margins.
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            child.layout(params.leftMargin, params.topMargin, params.leftMargin + itemWidth, params.topMargin + itemHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After LinearLayout measures, measureItems overrides the measured size with the grid
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureItems(widthMeasureSpec, heightMeasureSpec);
    }

    private void measureItems(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth =0;
        int measuredHeight=0;

        // Children are measured without limits, so the widest and tallest natural sizes can be
        // read below.
        measureChildren(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));
        int childCount = getChildCount();
        // With no children the size from super.onMeasure is kept and nothing is repositioned.
        if (childCount <= 0) {
            return;
        }
        //行数
        int rows = childCount % columnCount == 0 ? childCount / columnCount : (childCount + columnCount) / columnCount;

        // AT_MOST width takes the widest child; EXACTLY splits the given width, for example (600 -
        // 2 * 41) / 3 = 172. Under UNSPECIFIED itemWidth keeps its previous value.
        if (widthMode == MeasureSpec.AT_MOST) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                itemWidth = Math.max(itemWidth, child.getMeasuredWidth());
            }
        } else if (widthMode == MeasureSpec.EXACTLY) {
            itemWidth = (widthSize - (columnCount - 1) * spacingDp) / columnCount;
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Height is the tallest child seen so far; the field carries over between measure
            // passes.
            itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
        }

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Column is i % columnCount and row is i / columnCount; for example, with 3 columns
            // child 4 sits in column 1, row 1.
            params.leftMargin = i % columnCount * (itemWidth + spacingDp);
            params.topMargin = i / columnCount * (itemHeight + spacingPx);
        }

        // A single partial row is only as wide as its children.
        if (childCount < columnCount) {
            measuredWidth = itemWidth * childCount + (childCount - 1) * spacingDp;
        } else {
            measuredWidth = itemWidth * columnCount + (columnCount - 1) * spacingDp;
        }
        measuredHeight = itemHeight * rows + (rows - 1) * spacingPx;
        // The computed width is used only under AT_MOST; otherwise the given width size is kept.
        setMeasuredDimension(widthMode == MeasureSpec.AT_MOST ? measuredWidth : widthSize, measuredHeight);
    }

    public void setLeaveTypes(List<LeaveTypeBean> leaveTypes, int type) {
        removeAllViews();
        // Old cells are removed before this check, so an empty or null list leaves the grid blank.
        if (CollectionUtils.isEmpty(leaveTypes)) return;
        for (int i = 0; i < leaveTypes.size(); i++) {
            LeaveTypeBean leaveTypeBean = leaveTypes.get(i);
            // Inflated without a parent, so addView gives each cell default LinearLayout params
            // whose margins measureItems then sets.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_leave_type_info, null);
            TextView typeTv = (TextView) itemView.findViewById(R.id.typeTv);
            TextView numberTv = (TextView) itemView.findViewById(R.id.numberTv);
            numberTv.setTextColor(LeaveTypeColors.getColor(leaveTypeBean.getTname()));
            typeTv.setText(leaveTypeBean.getTname());

            // type 0 shows the count and type 1 the duration; any other value leaves the number
            // text as inflated.
            if (type == 0) {
                numberTv.setText(String.valueOf(leaveTypeBean.getNumber()));
            } else if (type == 1) {
                //时长
                numberTv.setText(String.valueOf(leaveTypeBean.getDuration()));
            }
            addView(itemView);
        }
        // Asks for a fresh measure and layout so the grid positions are worked out again for the
        // new cells.
        requestLayout();
    }
}
