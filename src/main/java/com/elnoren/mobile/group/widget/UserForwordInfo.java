/*
 * Plain holder of a name and a picture string with only getters, so nothing here writes them.
 */
package com.elnoren.mobile.group.widget;

/**
 * A person's card handed on as an attachment: name and picture.
 */
public class UserForwordInfo {
    private String name;
    private String pic;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }
}
