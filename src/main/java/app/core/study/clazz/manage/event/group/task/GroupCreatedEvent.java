package app.core.study.clazz.manage.event.group.task;

/**
 * Posted when a group task was created.
 */
public class GroupCreatedEvent {
}
