/*
 * Answer bean holding a result code and the subjects under data.
 */
package com.elnoren.mobile.resource;

import java.util.List;

/**
 * The server's answer to a subject list request.
 */
public class SubjectList {
    public int result;
    public List<Subject> data;

    public List<Subject> getData() {
        return data;
    }
}
