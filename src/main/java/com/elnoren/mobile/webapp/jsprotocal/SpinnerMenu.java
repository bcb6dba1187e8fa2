/*
 * Holds the drop-down's entries, its active index and label, and the search-bar flag and hint. The
 * fields have no setters, so they keep their defaults unless filled reflectively. Each
 * SpinnerChild also implements SpinnerDialog.Item, so entries can be passed wherever that
 * interface is expected.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import app.core.mobile.topic.widget.SpinnerDialog;

import java.util.List;

/**
 * The drop-down menu that a page puts in the web screen's title: its entries, the active one and
 * whether the list can be searched.
 */
public class SpinnerMenu {
    private List<SpinnerChild> children;
    private int activeIndex;
    private String activeMenu;
    private int enableSearchbar;
    private String searchbarTipMsg;

    public List<SpinnerChild> getChildren() {
        return children;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public String getActiveMenu() {
        return activeMenu;
    }

    public int getEnableSearchbar() {
        return enableSearchbar;
    }

    public String getSearchbarTipMsg() {
        return searchbarTipMsg;
    }

    /**
     * One entry: the text shown ("menu") and what the page gets back when it is chosen
     * ("option").
     */
    public static class SpinnerChild implements SpinnerDialog.Item {
        private String menu;
        private String option;
        /**
         * Unlike menu and option, bId and bName can be set in code, and they are the only values
         * the SpinnerDialog.Item methods return.
         */
        private int bId;
        private String bName;

        public String getMenu() {
            return menu;
        }

        public String getOption() {
            return option;
        }

        @Override
        public int getbId() {
            return bId;
        }

        public void setbId(int bId) {
            this.bId = bId;
        }

        @Override
        public String getbName() {
            return bName;
        }

        public void setbName(String bName) {
            this.bName = bName;
        }
    }
}
