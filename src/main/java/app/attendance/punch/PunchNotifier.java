/*
 * Shows a toast for an automatic punch. Seq is 1-based as in getScheduleList, so odd seqs are
 * clock-ins (duty 1) and even seqs are clock-outs.
 */
package app.attendance.punch;

import android.content.Context;

import com.elnoren.mobile.R;

import app.common.util.ToastUtils;

/**
 * Tells the user that an automatic punch was made.
 */
public class PunchNotifier {

    /** Odd places in the schedule are clock-ins, even ones clock-outs. */
    public static void show(Context context, int seq) {
        ToastUtils.show(context, seq % 2 == 1 ? R.string.punch_in_done : R.string.punch_out_done);
    }
}
