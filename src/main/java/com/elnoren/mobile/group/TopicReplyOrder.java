/*
 * Wraps one int, orders, with a getter and a setter; the meaning of each value is decided by the
 * code that reads it.
 */
package com.elnoren.mobile.group;

/**
 * The order the replies of a topic are listed in.
 */
public class TopicReplyOrder {
    private int orders;

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
