package app.main.mobile.chat.event;

/**
 * Posted when a chat was linked to a course.
 */
public class CourseAssociateEvent {
}
