/*
 * Maps the database row the cursor currently points at to one object of type T.
 */
package app.core.common.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

/**
 * Turns the current row of a cursor into an object.
 */
public interface RowMapper<T> {
    T mapRow(Cursor cursor) throws SQLiteException;
}
