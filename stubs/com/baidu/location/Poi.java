/*
 * Stand-in for a nearby place of the Baidu location SDK (com.baidu.location), which can't be had.
 */
package com.baidu.location;

public class Poi {
    private final String name;

    public Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
