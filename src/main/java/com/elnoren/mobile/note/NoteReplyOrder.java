/*
 * Carries a note cid, an int type and the reply sort order; only orders can be read back, and no
 * value is range-checked.
 */
package com.elnoren.mobile.note;

/**
 * How the replies of a note are sorted: orders 0 oldest first, 1 newest first.
 */
public class NoteReplyOrder {

    private String cid;
    private int type;
    private int orders;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
