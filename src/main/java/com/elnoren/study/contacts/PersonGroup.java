/*
 * Plain mutable pair of a group's id and name; the id stays 0 until set or parsed.
 */
package com.elnoren.study.contacts;

/**
 * A group the user sorts followed people into: its id and name.
 */
public class PersonGroup {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
