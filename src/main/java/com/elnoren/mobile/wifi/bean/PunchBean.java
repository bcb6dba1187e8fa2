/*
 * Holds the one PunchRecord a clock-in answer carries under "punch".
 */
package com.elnoren.mobile.wifi.bean;

/**
 * What the server answers to a clock-in: the punch it recorded.
 */
public class PunchBean {

    private PunchRecord punch;

    public PunchRecord getPunch() {
        return punch;
    }
}
