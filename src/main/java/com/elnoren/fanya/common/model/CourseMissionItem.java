/*
 * Picks the drawable for a course task row from the task's status alone.
 */
package com.elnoren.fanya.common.model;

import com.elnoren.mobile.R;

/**
 * The icon of a course task row.
 */
public class CourseMissionItem {

    /** An ended task (status 2) gets the gray icon, any other the normal one. */
    public static int getMissionIcon(int status, int activeType) {
        return status == 2 ? R.drawable.course_task_default_gray : R.drawable.course_task_default_normal;
    }
}
