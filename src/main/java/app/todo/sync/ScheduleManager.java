/*
 * Gives one shared entry point to the to-do rows of the local store; it is built on the
 * application context and passes each change on to the DAO.
 */
package app.todo.sync;

import android.content.Context;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;

/**
 * Adds, changes and removes to-dos in the local store.
 */
public class ScheduleManager {

    private static ScheduleManager instance;
    private final ScheduleDao dao;

    private ScheduleManager(Context context) {
        dao = ScheduleDao.getInstance(context);
    }

    public static synchronized ScheduleManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScheduleManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Stores the to-do as added here (doType 1) and returns it with its new cid. */
    public ScheduleInfo insertTodo(Context context, ScheduleInfo info) {
        // doType 1 is set before the insert so that the stored row and the returned object both
        // carry it; the returned object is the same one that was passed in.
        info.setDoType(1);
        info.setCid(dao.insertTodo(info));
        return info;
    }

    public void updateTodo(ScheduleInfo info) {
        dao.updateTodo(info);
    }

    public void removeTodo(Context context, ScheduleInfo info) {
        dao.deleteByCid(info.getCid());
    }
}
