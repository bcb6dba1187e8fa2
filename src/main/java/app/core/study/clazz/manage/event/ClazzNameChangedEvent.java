/*
 * Immutable event carrying a renamed class's id and its new name, set in the constructor and only
 * read afterwards.
 */
package app.core.study.clazz.manage.event;

/**
 * Posted when a class was renamed.
 */
public class ClazzNameChangedEvent {
    private final String clazzId;
    private final String clazzName;

    public ClazzNameChangedEvent(String clazzId, String clazzName) {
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
