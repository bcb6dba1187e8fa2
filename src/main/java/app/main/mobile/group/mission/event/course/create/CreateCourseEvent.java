package app.main.mobile.group.mission.event.course.create;

/**
 * Posted when a course was created.
 */
public class CreateCourseEvent {
}
