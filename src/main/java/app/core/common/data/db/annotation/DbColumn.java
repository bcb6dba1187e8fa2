/*
 * Field annotation kept at run time, so reflection can read the column name and whether the field
 * is the key.
 */
package app.core.common.data.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table column of the marked field; isId marks the row's key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbColumn {
    String name();

    /**
     * False unless set, so a field is an ordinary column by default.
     */
    boolean isId() default false;
}
