/*
 * A single shared relay: the opening screen registers a Callback, the chooser calls select, and
 * the picked course and chapters reach that callback directly, or go nowhere if none is set.
 */
package app.main.mobile.task.chapter;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;

/**
 * Hands the chapters picked in the chapter chooser to the screen that opened it.
 */
public class ChapterSelector {
    private static final ChapterSelector INSTANCE = new ChapterSelector();

    public interface Callback {
        void onSelected(Course course, ArrayList<Knowledge> knowledgeList);
    }

    /**
     * One receiver at a time: a new callback replaces the old one, and null stops delivery.
     */
    private Callback callback;

    public static ChapterSelector getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Tells the waiting screen which chapters of the course were picked. */
    public void select(Course course, ArrayList<Knowledge> knowledgeList) {
        if (callback != null) {
            callback.onSelected(course, knowledgeList);
        }
    }
}
