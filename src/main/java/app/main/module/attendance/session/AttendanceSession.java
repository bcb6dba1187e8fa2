/*
 * Holds one process-wide department record in a static field that any code may set or read;
 * nothing here assigns it, so it stays null until something does.
 */
package app.main.module.attendance.session;

/**
 * The attendance of the signed-in user: the department they clock in for, once a page names it.
 */
public class AttendanceSession {

    public static DeptInfo deptInfo;

    /** A department of the attendance. */
    public static class DeptInfo {
        private final int deptId;

        public DeptInfo(int deptId) {
            this.deptId = deptId;
        }

        public int getDeptId() {
            return deptId;
        }
    }
}
