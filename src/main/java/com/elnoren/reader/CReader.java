/*
 * Starts the reader activity for a book file with an explicit VIEW intent whose data is a file URI
 * of the book's path and whose "title" extra carries the title.
 */
package com.elnoren.reader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.router.reader.bean.CBook;
import com.elnoren.widget.ReaderEx4Phone;

import java.io.File;

/**
 * Opens books in the app's reader.
 */
public class CReader {

    public static void openBook(Context context, CBook book) {
        Intent intent = new Intent(context, ReaderEx4Phone.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.fromFile(new File(book.path)));
        intent.putExtra("title", book.title);
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // reader.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
