/*
 * Holds one contest entry behind getters. goodSize is the only field with a setter, so the like
 * count is the one value that can be changed after the object is filled.
 */
package com.elnoren.mobile.bestbeautiful;

/**
 * A photo of the library photo contest: who sent it from which library, its number, its place in
 * the ranking, its likes and whether it passed the check.
 */
public class BriraLinInfo {

    private String id;
    private String imageUrl;
    private String content;
    private String userName;
    private String schoolName;
    private int goodSize;
    private String number;
    /**
     * The ranking place is kept as a string, like number, not as an int.
     */
    private String orders;
    private long insertTime;
    /**
     * isCheck is an int flag, and checkMsg holds the text that goes with the check.
     */
    private int isCheck;
    private String checkMsg;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getGoodSize() {
        return goodSize;
    }

    public void setGoodSize(int goodSize) {
        this.goodSize = goodSize;
    }

    public String getNumber() {
        return number;
    }

    public String getOrders() {
        return orders;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public String getCheckMsg() {
        return checkMsg;
    }
}
