/*
 * Marks a handler class with its protocol name; runtime retention keeps it readable by reflection,
 * and only types can carry it.
 */
package app.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The protocol name that a JS bridge handler answers to; BaseJsClient reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsClientName {
    String name();
}
