/*
 * Holds the user's total points; with no setter, totalPoints is only ever filled by Gson parsing.
 */
package com.elnoren.mobile.main.branch.model;

/**
 * The user's points.
 */
public class Integral {
    private int totalPoints;

    public int getTotalPoints() {
        return totalPoints;
    }
}
