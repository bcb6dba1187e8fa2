/*
 * Names the kinds of entries in the home recommend feed. Data and column types turn into server
 * strings through value(), which returns the constant's exact name. Adapter types are the list's
 * row kinds, identified by their ordinals.
 */
package com.elnoren.mobile.study.home.mainpage;

/**
 * The kinds of entries in the home recommend feed. Data and column types are the names the server
 * sends; adapter types are the feed's row kinds, used by their ordinals as view types.
 */
public class RecommendType {

    /** What an entry of the feed is: one resource or a column of items. */
    public enum DataType {
        /**
         * value() returns the name exactly as spelled, so CLOUMN matches only a server string
         * spelled the same way. Renaming a constant changes what it matches.
         */
        RESOURCE, CLOUMN;

        public String value() {
            return name();
        }
    }

    /** How a column's items are shown. */
    public enum ColumnType {
        /**
         * Each value() is the constant's name, for example GROUP_REC gives "GROUP_REC".
         */
        ROTATION_PIC, VIDEO, BOOK_REC, JOUR_REC, READ_CLASSIC, LISTEN, SPECIAL_REC, GROUP_REC, WEB_COMPAT;

        public String value() {
            return name();
        }
    }

    /** The row kinds of the feed's list. */
    public enum AdapterType {
        /**
         * Ordinals serve as view types, so inserting or reordering constants changes the numbers
         * every row kind uses.
         */
        ITEM_TYPE_DIVIDER, ITEM_TYPE_RECORD, ITEM_TYPE_FOOTER, ITEM_TYPE_RECOMMEND, ITEM_TYPE_RECOMMEND_VIDEO,
        ITEM_TYPE_RECOMMEND_LIVE, ITEM_TYPE_RECOMMEND_WEB, ITEM_TYPE_COLUMN_BANNER, ITEM_TYPE_COLUMN_VIDEO,
        ITEM_TYPE_COLUMN_BOOK, ITEM_TYPE_COLUMN_JOURNAL, ITEM_TYPE_COLUMN_CLASSIC, ITEM_TYPE_COLUMN_AUDIO,
        ITEM_TYPE_COLUMN_SUBJECT, ITEM_TYPE_COLUMN_GROUP, ITEM_TYPE_COLUMN_WEB, ITEM_TYPE_COLUMN_OTHER
    }
}
