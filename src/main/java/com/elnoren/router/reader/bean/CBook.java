package com.elnoren.router.reader.bean;

/**
 * A book as the reader opens it: its title and the path of its file.
 */
public class CBook {
    public String title;
    public String path;
}
