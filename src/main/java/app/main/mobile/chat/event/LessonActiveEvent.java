/*
 * Immutable event that carries the lesson's AttChatCourse from the code that posts it to the
 * subscriber that opens it.
 */
package app.main.mobile.chat.event;

import com.elnoren.mobile.chat.AttChatCourse;

/**
 * Posted to open a lesson's activity in the class chat.
 */
public class LessonActiveEvent {
    private final AttChatCourse course;

    public LessonActiveEvent(AttChatCourse course) {
        this.course = course;
    }

    public AttChatCourse getCourse() {
        return course;
    }
}
