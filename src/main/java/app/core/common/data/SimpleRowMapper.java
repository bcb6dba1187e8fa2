/*
 * Base for row mappers that read typed columns by name through getColumnIndex.
 */
package app.core.common.data;

import android.database.Cursor;

/**
 * A row mapper that reads columns by name.
 */
public abstract class SimpleRowMapper<T> implements RowMapper<T> {

    protected int getInt(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a column that is not in the query, so the names must match
        // the queried columns.
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    protected long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    protected String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
