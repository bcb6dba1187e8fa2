/*
 * A downloaded book, whose bookType is a position in exts, serialized as a whole with its public
 * fields.
 */
package com.elnoren.document;

import java.io.Serializable;

/**
 * A downloaded book: its id and its file type, an index into exts.
 */
public class Book implements Serializable {
    /**
     * The file name extension of each book type.
     */
    public static final String[] exts = {".pdg", ".pdz", ".pdf", ".epub", ".txt", ".umd", ".doc", ".docx", ".ppt",
            ".pptx", ".xls", ".xlsx"};

    public String ssid;
    public int bookType;
    public String title;
    /** Where the book is read from (a book:// or http address). */
    public String bookProtocol;
    /** Where the book's file is downloaded from. */
    public String pdzUrl;
    /** Where the book's file is saved on the device. */
    public String bookPath;

    /** The type of the file name extension (".pdf" ...), or -1 when it is none of exts. */
    public static int getBookType(String ext) {
        // The match ignores case, so ".PDF" gives 2 and ".Docx" gives 7; ".mobi" gives -1.
        for (int i = 0; i < exts.length; i++) {
            if (exts[i].equalsIgnoreCase(ext)) {
                return i;
            }
        }
        return -1;
    }

    /** The file name extension of the type. */
    public static String getBookExt(int bookType) {
        // bookType must be between 0 and 11; -1 or anything past the end throws
        // ArrayIndexOutOfBoundsException.
        return exts[bookType];
    }

    public String getSsid() {
        return ssid;
    }
}
