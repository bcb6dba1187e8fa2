package app.main.mobile.course.event.clazz;

/**
 * Posted when a class of a course was edited, so that class lists reload.
 */
public class ClazzEditEvent {
}
