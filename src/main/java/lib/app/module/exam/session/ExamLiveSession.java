/*
 * Static teardown for the exam's shared ExamLiveManager.
 */
package lib.app.module.exam.session;

import app.exam.live.ExamLiveManager;

/**
 * The exam's live session, which ends with the exam page.
 */
public class ExamLiveSession {

    /** Ends the exam live, if one is on: stops pushing and releases the streamer. */
    public static void clear() {
        if (ExamLiveManager.getInstance().isLiveActive()) {
            ExamLiveManager.getInstance().closeLive();
        }
        // destroy runs whether or not a live was active, so clear can also be called when none was
        // started.
        ExamLiveManager.getInstance().destroy();
    }
}
