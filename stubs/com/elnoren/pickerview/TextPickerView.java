/*
 * Stand-in for the text picker of the wheel picker library (com.elnoren.pickerview), which can't be
 * had: it shows its choices in a list dialog and tells the listener the one picked; the styling the
 * builder is given is ignored.
 */
package com.elnoren.pickerview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TextPickerView {

    /** Hears the choice picked and its place in the list. */
    public interface b_2 {
        void a(String content, int position);
    }

    private final a builder;

    TextPickerView(a builder) {
        this.builder = builder;
    }

    /** Shows the picker. */
    public void l() {
        final String[] items = builder.items.toArray(new String[0]);
        new AlertDialog.Builder(builder.context)
                .setItems(items, (dialog, which) -> builder.listener.a(items[which], which))
                .show();
    }

    /** The builder. */
    public static class a {
        final Context context;
        final b_2 listener;
        List<String> items = new ArrayList<>();

        public a(Context context, b_2 listener) {
            this.context = context;
            this.listener = listener;
        }

        /** The choices. */
        public a a(List<String> items) {
            this.items = items;
            return this;
        }

        public a a(boolean value) {
            return this;
        }

        public a b(boolean value) {
            return this;
        }

        public a c(boolean value) {
            return this;
        }

        public a j(int selected) {
            return this;
        }

        public a a(float lineSpacing) {
            return this;
        }

        public a c(int color) {
            return this;
        }

        public a g(int color) {
            return this;
        }

        public a a(int gravity) {
            return this;
        }

        public TextPickerView a() {
            return new TextPickerView(this);
        }
    }
}
