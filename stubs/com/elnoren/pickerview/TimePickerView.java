/*
 * Stand-in for the date picker of the wheel picker library (com.elnoren.pickerview), which can't be
 * had: its builder keeps the range and start date and the picker shows the system's date dialog
 * within that range; the styling the builder is given is ignored.
 */
package com.elnoren.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import lib.common.view.wheel.DateWheel;

public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    /** Hears the date picked. */
    public interface b_2 {
        void a(Date date, View v);
    }

    private final a builder;

    TimePickerView(a builder) {
        this.builder = builder;
    }

    /** Shows the picker. */
    public void l() {
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(builder.context, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day);
            builder.listener.a(picked.getTime(), null);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (builder.start != null) {
            dialog.getDatePicker().setMinDate(builder.start.getTimeInMillis());
            dialog.getDatePicker().setMaxDate(builder.end.getTimeInMillis());
        }
        dialog.setTitle(builder.title);
        dialog.show();
    }

    /** The builder. */
    public static class a {
        final Context context;
        final b_2 listener;
        Calendar start;
        Calendar end;
        Calendar date;
        String title;

        public a(Context context, b_2 listener) {
            this.context = context;
            this.listener = listener;
        }

        /** The range the date is picked in. */
        public a a(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /** The date shown first. */
        public a a(Calendar date) {
            this.date = date;
            return this;
        }

        public a c(String title) {
            this.title = title;
            return this;
        }

        public a a(boolean value) {
            return this;
        }

        public a b(boolean value) {
            return this;
        }

        public a c(boolean value) {
            return this;
        }

        public a a(int textSize) {
            return this;
        }

        public a c(int color) {
            return this;
        }

        public a g(int color) {
            return this;
        }

        public a k(int color) {
            return this;
        }

        public a a(Type type) {
            return this;
        }

        public a a(DateWheel.OnDateChangeListener listener) {
            return this;
        }

        public TimePickerView a() {
            return new TimePickerView(this);
        }
    }
}
