/*
 * Models one menu item, either read from the page's JSON by the shared JSON parser or built
 * directly by create from a title and colour; items nest through children to form a drop-down.
 * Apart from the icon fields and the public title and colour, the fields have no setters, so they
 * get their values only from parsing.
 */
package app.jsbridge;

import java.util.List;

import app.common.json.JsonParser;

/**
 * A toolbar action that a page sets up (CLIENT_CUSTOM_MENU): which action (type 0 the second right
 * one, 1 the first), whether it shows (displayMode 0 hides it), its title or icon, the page it
 * opens and the entries of its drop-down menu (children). A class row's swipe menu button holds
 * just a title and its background colour (create).
 */
public class MenuItemInfo {
    private int type;
    private int displayMode;
    public String title;
    public int colorRes;
    private String iconUrl;
    private int iconWidth;
    private int iconHeight;
    private String url;
    /**
     * Null unless the parsed JSON holds children; each child is a full item of the same shape.
     */
    private List<MenuItemInfo> children;

    public static MenuItemInfo create(String title, int colorRes) {
        MenuItemInfo info = new MenuItemInfo();
        info.title = title;
        info.colorRes = colorRes;
        return info;
    }

    /**
     * The item of the page's JSON, or null when it can't be read.
     */
    public static MenuItemInfo parse(String json) {
        // Only runtime exceptions are caught, so a malformed string yields null rather than
        // throwing, and callers must check for null.
        try {
            return JsonParser.getInstance().fromJson(json, MenuItemInfo.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getType() {
        return type;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    public String getUrl() {
        return url;
    }

    public List<MenuItemInfo> getChildren() {
        return children;
    }
}
