/*
 * Stores shelf books in SQLite, one row per ssid. add inserts a row or replaces the one with the
 * same ssid, and getAllshelfbooks reads every row back into new Book objects.
 */
package app.mobile.document.shelf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.document.Book;

import app.mobile.bookshelf.BookShelf2;

import java.util.ArrayList;
import java.util.List;

/**
 * The book shelf kept in the app's database, table "shelf_books" (ssid, book_type).
 */
public class ShelfBookManager extends SQLiteOpenHelper implements BookShelf2 {
    public static final String TABLE = "shelf_books";

    public ShelfBookManager(Context context) {
        super(context, "bookshelf.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ssid is the primary key, and that is what lets add replace an existing row.
        db.execSQL("CREATE TABLE " + TABLE + " (ssid TEXT PRIMARY KEY, book_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Puts the book on the shelf, in place of one with its ssid. */
    public void add(Book book) {
        ContentValues values = new ContentValues();
        values.put("ssid", book.ssid);
        values.put("book_type", book.bookType);
        // With CONFLICT_REPLACE, adding the same ssid twice leaves one row, which holds the later
        // book_type.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public List<Book> getAllshelfbooks() {
        List<Book> books = new ArrayList<>();
        // There is no selection or order, so all rows come back; try-with-resources closes the
        // cursor even when reading fails.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"ssid", "book_type"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Book book = new Book();
                book.ssid = cursor.getString(0);
                book.bookType = cursor.getInt(1);
                books.add(book);
            }
        }
        // An empty table gives an empty list, never null.
        return books;
    }
}
