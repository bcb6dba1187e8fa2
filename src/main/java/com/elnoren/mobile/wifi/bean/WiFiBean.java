/*
 * Immutable pair of a network name and access point MAC address, both fixed in the constructor;
 * neither is checked for null.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * The Wi-Fi network the device is on: its name and its access point's MAC address.
 */
public class WiFiBean {

    private final String name;
    private final String mac;

    public WiFiBean(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
