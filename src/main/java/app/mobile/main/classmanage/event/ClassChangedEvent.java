/*
 * An immutable event that names the class whose students changed, by id and by name, both set once
 * in the constructor.
 */
package app.mobile.main.classmanage.event;

/**
 * Posted when the students of a class changed.
 */
public class ClassChangedEvent {
    private final String clazzId;
    private final String clazzName;

    public ClassChangedEvent(String clazzId, String clazzName) {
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
