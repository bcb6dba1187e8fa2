/*
 * Opens the download centre screen, BookMarkActivity, from any context.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.bookmark.BookMarkActivity;

/**
 * The books and files downloaded to the phone.
 */
public class BookShelf {

    /** Opens the download centre. */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, BookMarkActivity.class));
    }
}
