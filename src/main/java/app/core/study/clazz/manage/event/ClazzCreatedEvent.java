/*
 * Immutable event object carrying the id and name of a class; both are set once in the constructor
 * and only read afterwards by receivers.
 */
package app.core.study.clazz.manage.event;

/**
 * Posted when a class of a course was created (or removed), so that class lists reload.
 */
public class ClazzCreatedEvent {
    private final String clazzId;
    private final String clazzName;

    public ClazzCreatedEvent(String clazzId, String clazzName) {
        this.clazzId = clazzId;
        this.clazzName = clazzName;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getClazzName() {
        return clazzName;
    }
}
