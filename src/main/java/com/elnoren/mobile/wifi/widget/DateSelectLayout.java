/*
 * A tappable date label that opens a day picker. The pick range runs from a fixed start to today.
 * A pick is stored in selectedDate, shown as hint text when it is today or as weekday plus date
 * otherwise, and then passed to the registered DateSelectListener. DSHeaderView reads
 * getSelectDate once at setup and calls updateHintText to restore the hint.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.pickerview.TimePickerView;

import lib.common.mobile.wifi.util.DateTimeUtils;
import lib.common.mobile.wifi.util.WeekUtils;
import lib.common.view.wheel.DateWheel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateSelectLayout extends LinearLayout implements View.OnClickListener {

    public TextView dateTextView;
    /**
     * Starts as the moment of construction and is replaced only by a pick in the dialog; setText
     * does not change it.
     */
    public Date selectedDate;
    public DateSelectListener dateSelectListener;

    public interface DateSelectListener {
        void onDateSelected(Date date);
    }

    public DateSelectLayout(Context context) {
        this(context, null);
    }

    public DateSelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.item_date_select, this);
        setGravity(Gravity.CENTER_VERTICAL);
        dateTextView = (TextView) findViewById(R.id.chooseDateTv);
        dateTextView.setOnClickListener(this);
        // Gives getSelectDate a non-null value before any pick is made.
        selectedDate = new Date();
    }

    @Override
    public void onClick(View v) {
        if (v == dateTextView) {
            showDatePicker();
        }
    }

    private void showDatePicker() {

        // A fresh dialog is built on every tap, using the current time as the initial selection.
        Calendar currentDate = Calendar.getInstance();//系统当前时间
        Calendar endDate = Calendar.getInstance();
        //正确设置方式 原因：注意是给月份赋值排府月份数-1
        endDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
        Calendar startDate = Calendar.getInstance();
        // Fixed lower bound of the pickable range, passed below as the start of the range.
        startDate.set(2015, 7, 8);

        TimePickerView dialog = new TimePickerView.a(getContext(), new TimePickerView.b_2() {
            @Override
            public void a(Date date, View v) {
                //时间选中
                selectedDate = date;
                // Today shows the hint format; any other day shows the weekday and date through
                // setText.
                if (DateTimeUtils.isToday(selectedDate.getTime())) {
                    updateHintText();
                } else {
                    setText(date);
                }
                // The listener is told after the label is updated, and is told for today as well.
                if (dateSelectListener != null) {
                    dateSelectListener.onDateSelected(date);
                }
            }
        }).a(true)
                //控制时间范围
                .a(startDate, endDate)
                .a(currentDate)
                .b(false)
                .a(false)
                .c(false)
                .a(17)
                .c(getResources().getString(R.string.choose_date))
                .k(getResources().getColor(R.color.color_333333))
                .a(TimePickerView.Type.YEAR_MONTH_DAY)
                .c(getResources().getColor(R.color.elnoren_blue))
                .g(getResources().getColor(R.color.elnoren_blue))
                .a(new DateWheel.OnDateChangeListener() {
                    @Override
                    public void onYearChanged(int year) {

                    }

                    @Override
                    public void onMonthChanged(int month) {

                    }

                    @Override
                    public void onDayChanged(int day) {

                    }
                }).a();
        dialog.l();
    }

    public Date getSelectDate() {
        return selectedDate;
    }

    public void setDateSelectListener(DateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    public void setText(Date date) {
        // The weekday name comes from the day-of-week index that DateTimeUtils works out from the
        // date's milliseconds.
        String dateStr = WeekUtils.getWeekName(DateTimeUtils.getDayOfWeek(date.getTime()));
        dateTextView.setText(dateStr + " " + formatDate(date));
    }

    public void updateHintText() {
        String hint = getResources().getString(R.string.ds_select_time);
        // The ds_select_time resource is used as a format template, filled with the formatted
        // selectedDate.
        dateTextView.setText(String.format(hint, formatDate(selectedDate)));
    }

    private String formatDate(Date date) {
        // Month and day are zero-padded and the default locale and time zone apply. A new
        // formatter is made on each call.
        return new SimpleDateFormat("yyyy.MM.dd").format(date);
    }
}
