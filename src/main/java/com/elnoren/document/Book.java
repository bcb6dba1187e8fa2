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

    public String getSsid() {
        return ssid;
    }
}
