/*
 * Builds the day's punch slots from the attendance rules and matches punches to them. Empty slots,
 * two per shift, are made first, then overwritten in place by the punches already made. The filled
 * list is then scanned for the count of valid punches and the first open slot, whose due time is
 * checked against the clock. Each step works on the list the step before produced.
 */
package app.attendance.punch;

import android.content.Context;

import com.elnoren.mobile.wifi.bean.AttendanceRules;
import com.elnoren.mobile.wifi.bean.PunchRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The day's punches that a schedule asks for, and which one is due.
 */
public class AttendanceUtils {

    /** One empty punch a place in the day's schedule: clock-in and clock-out of each shift in turn. */
    public static List<PunchRecord> getScheduleList(AttendanceRules rules) {
        List<PunchRecord> schedule = new ArrayList<>();
        // Two slots per shift. Example: 2 shifts give seq 1 to 4 with duty 1, 2, 1, 2, so even
        // indexes are clock-ins and odd indexes clock-outs.
        for (int i = 0; i < rules.getScheduleNum() * 2; i++) {
            PunchRecord slot = new PunchRecord();
            slot.setSeq(i + 1);
            slot.setDuty(i % 2 == 0 ? 1 : 2);
            schedule.add(slot);
        }
        return schedule;
    }

    /** Puts each punch made into its place; a one-shift day's clock-out may come as seq 4. */
    public static void fillRecords(AttendanceRules rules, List<PunchRecord> schedule, List<PunchRecord> records) {
        if (records == null) {
            return;
        }
        for (PunchRecord record : records) {
            // Seq is 1-based, so seq n goes to index n-1. With one shift, a clock-out may arrive
            // as seq 4; it is mapped to index 1, the only clock-out slot.
            int index = rules.getScheduleNum() == 1 && record.getSeq() == 4 ? 1 : record.getSeq() - 1;
            // A record whose seq falls outside the schedule is dropped without notice. A later
            // record with the same seq overwrites an earlier one.
            if (index >= 0 && index < schedule.size()) {
                schedule.set(index, record);
            }
        }
    }

    /** {how many places are punched, the first place not punched (the last when all are)}. */
    public static int[] findScheduleIndex(AttendanceRules rules, List<PunchRecord> schedule) {
        int punched = 0;
        int next = -1;
        for (int i = 0; i < schedule.size(); i++) {
            PunchRecord record = schedule.get(i);
            // A slot counts only when it has a punch time and is marked valid. Example: punched,
            // open, punched gives {2, 1}.
            if (record.getClockinDate() != 0 && record.getValid() == 1) {
                punched++;
            } else if (next == -1) {
                next = i;
            }
        }
        // When every slot is punched, the last index comes back instead of -1; for example, three
        // punched slots give {3, 2}. An empty schedule yields {0, -1}.
        return new int[]{punched, next == -1 ? schedule.size() - 1 : next};
    }

    /**
     * The place if its punch is due now, else -1: a clock-in until its time, a clock-out from its
     * time on.
     */
    public static int findSeq(Context context, AttendanceRules rules, int index) {
        // punchTimes holds "HH:mm" per slot index. The due time is that hour and minute today,
        // keeping the current seconds and milliseconds. A malformed entry throws.
        String[] time = rules.getPunchTimes().get(index).split(":");
        Calendar due = Calendar.getInstance();
        due.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        due.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        long now = System.currentTimeMillis();
        // Even indexes are clock-ins, as in getScheduleList. Example: a clock-in due 09:00,
        // checked at 08:50, returns the index; a clock-out due 18:00, checked at 17:30, returns
        // -1.
        boolean clockIn = index % 2 == 0;
        return (clockIn ? now <= due.getTimeInMillis() : now >= due.getTimeInMillis()) ? index : -1;
    }
}
