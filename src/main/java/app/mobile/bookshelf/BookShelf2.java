/*
 * Contract with one method that returns every shelf book as a List.
 */
package app.mobile.bookshelf;

import com.elnoren.document.Book;

import java.util.List;

/**
 * The user's book shelf: the books downloaded to read.
 */
public interface BookShelf2 {
    List<Book> getAllshelfbooks();
}
