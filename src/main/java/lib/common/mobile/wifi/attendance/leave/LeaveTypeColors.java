/*
 * Maps a leave type name to one of six fixed colours by hashing the name.
 */
package lib.common.mobile.wifi.attendance.leave;

import android.graphics.Color;

/**
 * The colour each kind of leave is shown in: the same name always gets the same colour.
 */
public class LeaveTypeColors {

    private static final int[] COLORS = {
            Color.parseColor("#FF0099FF"), Color.parseColor("#FFFF9900"), Color.parseColor("#FF33CC66"),
            Color.parseColor("#FFFF5A5A"), Color.parseColor("#FF9966FF"), Color.parseColor("#FF00BFBF")
    };

    public static int getColor(String typeName) {
        if (typeName == null) {
            return COLORS[0];
        }
        // Masking the sign bit keeps the index non-negative for negative hash codes. A hash of -7
        // becomes 2147483641, and 2147483641 % 6 picks slot 1.
        return COLORS[(typeName.hashCode() & 0x7fffffff) % COLORS.length];
    }
}
