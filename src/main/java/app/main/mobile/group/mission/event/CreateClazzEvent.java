package app.main.mobile.group.mission.event;

/**
 * Posted when a class was created in a course.
 */
public class CreateClazzEvent {
}
