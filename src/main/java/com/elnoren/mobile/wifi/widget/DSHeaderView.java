/*
 * A header for a daily attendance statistics list. It shows punch-in and punch-out counts, the
 * unpunched-person count, leave and overtime figures, a date picker, an optional department picker
 * and an error panel. Callers push numbers in through chainable setters. The chosen date and
 * department id are copied into LeaveOverTimeLayout, which uses them when a figure is tapped. Taps
 * on the two tab labels flip punchRecordSelected, update the selected styling and report the new
 * tab through OnTabSelectListener.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.DepartmentBean;

import java.util.Date;
import java.util.List;

public class DSHeaderView extends LinearLayout implements View.OnClickListener {

    public PuncherNumberLayout puncherNumberLayout;
    public DateSelectLayout dateSelectLayout;
    public LeaveOverTimeLayout leaveOverTimeLayout;

    public DepartmentSelectLayout departmentSelectLayout;
    public ASErrorLayout errorLayout;

    public TextView punchRecordTextView;
    public TextView unPunchedPersonTextView;

    /**
     * True while the punch-record tab is the current one. Only onClick changes it; setSelectedTabs
     * alters the styling alone.
     */
    public boolean punchRecordSelected = true;

    public interface OnTabSelectListener {
        void onTabSelected(boolean isPunchRecord);
    }

    /**
     * Optional receiver of tab changes; null means taps only update the view.
     */
    public OnTabSelectListener onTabSelectListener;

    public DSHeaderView(Context context) {
        this(context, null);
    }

    public DSHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DSHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Children are inflated straight into this layout, so every findViewById below searches
        // the inflated header.
        inflate(getContext(), R.layout.view_daily_statistics_header, this);
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        // RecyclerView layout params are set here so that setEmptyState can later cast
        // getLayoutParams() back to this type.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        puncherNumberLayout = (PuncherNumberLayout) findViewById(R.id.puncherNumberLayout);
        dateSelectLayout = (DateSelectLayout) findViewById(R.id.dateSelectLayout);
        leaveOverTimeLayout = (LeaveOverTimeLayout) findViewById(R.id.leaveOverTimeLayout);

        departmentSelectLayout = (DepartmentSelectLayout) findViewById(R.id.departmentSelectLayout);
        errorLayout = (ASErrorLayout) findViewById(R.id.errorLayout);

        // The department picker stays hidden until setDepartments supplies a list.
        hideDepartmentSelect();

        punchRecordTextView = (TextView) findViewById(R.id.punchRecordTv);
        unPunchedPersonTextView = (TextView) findViewById(R.id.unPunchedPersonTv);

        // At construction the picker's selected date is the current moment, so this starts the
        // leave layout on that same date.
        setDate(dateSelectLayout.getSelectDate());
        // Copies the picker's department id (an int field, 0 unless set) into both children so
        // they start with the same id.
        setDepartmentID(getDepartmentID());

        // Starts with the punch-record tab styled as selected, matching the default of
        // punchRecordSelected.
        setSelectedTabs(true, false);

        unPunchedPersonTextView.setOnClickListener(this);
        punchRecordTextView.setOnClickListener(this);

        // Runs after every child reference is assigned, because each setter writes into those
        // children.
        resetStatistics();
    }

    private void resetStatistics() {
        int[] numbers = new int[]{0, 0};
        setPunchNumber(numbers, 0).setUnPunchedCount(0).setLeaveStatistics(new int[]{0, 0, 0, 0, 0});
    }

    /**
     * number[0] is the punch-in count and number[1] the punch-out count, each shown over totalNum;
     * for example {3, 2} with 10 gives "3/10" and "2/10". The array needs at least two entries.
     */
    public DSHeaderView setPunchNumber(int[] number, int totalNum) {
        puncherNumberLayout.setPunchInText(number[0] + "/" + totalNum).setPunchOutText(number[1] + "/" + totalNum);
        return this;
    }

    public DSHeaderView setUnPunchedCount(int count) {
        // The count is formatted into the un_punched_person string resource.
        unPunchedPersonTextView.setText(String.format(getContext().getResources().getString(R.string.un_punched_person), count));
        return this;
    }

    /**
     * The array needs at least five entries, in the order the comment below gives.
     */
    public DSHeaderView setLeaveStatistics(int[] number) {
        //请假，外出，加班，迟到，早退
        leaveOverTimeLayout
                .setLateNumber(number[3])
                .setLeaveEarlyNumber(number[4])
                .setLeaveNumber(number[0])
                .setOverTimeNumber(number[2])
                .setGoOutNumber(number[1]);
        return this;
    }

    public DSHeaderView setOnDateChangeListener(DateSelectLayout.DateSelectListener listener) {
        dateSelectLayout.setDateSelectListener(listener);
        return this;
    }

    public DSHeaderView setOnDepartmentSelectListener(DepartmentSelectLayout.DepartmentSelectListener listener) {
        departmentSelectLayout.setOnDepartmentSelectListener(listener);
        return this;
    }

    public DSHeaderView setSelectedTabs(boolean checkedPunchRecord, boolean checkedUnPunched) {
        punchRecordTextView.setSelected(checkedPunchRecord);
        unPunchedPersonTextView.setSelected(checkedUnPunched);
        return this;
    }

    public DSHeaderView setDepartments(List<DepartmentBean> departments) {
        // The first department's name is shown at once, so the list must not be empty. The picker
        // is revealed only here.
        departmentSelectLayout.setDepartments(departments).setVisibility(VISIBLE);
        return this;
    }

    public DSHeaderView hideDepartmentSelect() {
        departmentSelectLayout.setVisibility(GONE);
        return this;
    }

    /**
     * Keeps both children on the same id, so figures opened from the leave layout use the
     * department that is shown.
     */
    public DSHeaderView setDepartmentID(int departmentID) {
        leaveOverTimeLayout.setDepartmentID(departmentID);
        departmentSelectLayout.setDepartmentID(departmentID);
        return this;
    }

    /**
     * isEmpty and hasError choose what the error panel shows: the data-error message, the no-data
     * message, or nothing. The empty flag only sets the header height.
     */
    public DSHeaderView setEmptyState(boolean empty, boolean isEmpty, boolean hasError) {
        if (isEmpty) {
            if (hasError) {
                errorLayout.setIcon(R.drawable.as_nodata_icon).setMessage(R.string.wf_data_error).setVisibility(VISIBLE);
            } else {
                errorLayout.setIcon(R.drawable.as_nodata_icon).setMessage(R.string.wf_no_data).setVisibility(VISIBLE);
            }
        } else {
            errorLayout.setVisibility(GONE);
        }

        // Relies on the RecyclerView params set in initView.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getLayoutParams();
        params.width = RecyclerView.LayoutParams.MATCH_PARENT;
        // With empty true the header wraps its content; with empty false it fills the parent's
        // height.
        params.height = empty ? RecyclerView.LayoutParams.WRAP_CONTENT : RecyclerView.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        return this;
    }

    public boolean isPunchRecordSelected() {
        return punchRecordSelected;
    }

    public DSHeaderView resetDateText() {
        dateSelectLayout.updateHintText();
        return this;
    }

    public DSHeaderView setDate(Date date) {
        leaveOverTimeLayout.setCurrentDate(date);
        return this;
    }

    /**
     * Returns milliseconds from the leave layout's date, which follows setDate, not the picker's
     * own selection.
     */
    public long getDateTime() {
        return leaveOverTimeLayout.getDateTime();
    }

    public int getDepartmentID() {
        return departmentSelectLayout.getDepartmentID();
    }

    @Override
    public void onClick(View v) {
        // A tap on an already selected tab still notifies the listener again.
        if (v == punchRecordTextView) {
            punchRecordSelected = true;
            setSelectedTabs(true, false);
            notifyTabChanged();
        } else if (v == unPunchedPersonTextView) {
            punchRecordSelected = false;
            setSelectedTabs(false, true);
            notifyTabChanged();
        }
    }

    public void notifyTabChanged() {
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(punchRecordSelected);
        }
    }

    public void setOnCheckedChangeListener(OnTabSelectListener listener) {
        this.onTabSelectListener = listener;
    }
}
