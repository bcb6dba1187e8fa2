package app.main.mobile.course.bean;

/**
 * A swipe menu button of a class row: its title and background colour.
 */
public class MenuItemInfo {
    public String title;
    public int colorRes;

    public static MenuItemInfo create(String title, int colorRes) {
        MenuItemInfo info = new MenuItemInfo();
        info.title = title;
        info.colorRes = colorRes;
        return info;
    }
}
