/*
 * Base class for the handler of a value returned by an editor script. Each instance has a random
 * UUID id so a reply can be matched to it. A subclass overrides onValue for a single value or
 * onValues for several, and isMultiResult checks by reflection which one it overrides.
 */
package editor;

import java.util.UUID;

/**
 * Waits for what a script run in the note editor hands back. Override onValue for one value, or
 * onValues when the script hands back several.
 */
public abstract class EditorEvent {
    /**
     * Each instance gets its own UUID, so two pending events never share an id.
     */
    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }

    /**
     * Empty by default, so an event that overrides only the other method silently ignores this
     * form.
     */
    public void onValue(String value) {
    }

    public void onValues(String... values) {
    }

    /**
     * True when this event takes several values, that is when it overrides onValues.
     */
    public boolean isMultiResult() {
        try {
            // getMethod finds the public onValues through inheritance; its declaring class is
            // EditorEvent unless a subclass, including an anonymous one, overrides it.
            // String[].class matches the varargs parameter.
            return getClass().getMethod("onValues", String[].class).getDeclaringClass() != EditorEvent.class;
        } catch (NoSuchMethodException e) {
            // EditorEvent declares onValues itself, so this branch is not expected to run.
            return false;
        }
    }
}
