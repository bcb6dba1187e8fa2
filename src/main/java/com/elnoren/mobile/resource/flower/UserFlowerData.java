/*
 * Holds one total, 0 until filled; StatisUserDataView shows it.
 */
package com.elnoren.mobile.resource.flower;

/**
 * A user's flower (petal) statistics.
 */
public class UserFlowerData {
    private int total;

    public int getTotal() {
        return total;
    }
}
