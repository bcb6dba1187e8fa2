/*
 * Stand-in for the date wheel of the wheel picker library, which can't be had: only its listener of
 * the year, month and day turned to, which the date picker takes.
 */
package lib.common.view.wheel;

public class DateWheel {

    public interface OnDateChangeListener {
        void onYearChanged(int year);

        void onMonthChanged(int month);

        void onDayChanged(int day);
    }
}
