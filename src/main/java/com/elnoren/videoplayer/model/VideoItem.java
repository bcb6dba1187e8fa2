/*
 * Pairs a video's name with an Address, which holds one url and an optional list of clarities.
 */
package com.elnoren.videoplayer.model;

import java.util.List;

/**
 * A video to play: its name and where it is played from.
 */
public class VideoItem {
    private String name;
    private Address address;

    public VideoItem(String name, Address address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public Address getAddress() {
        return address;
    }

    /** The video's address, and its clarities where it has several. */
    public static class Address {
        private String url;
        /**
         * May be null or empty; ExtendVideoPlayer.setUp then plays the Address url, otherwise it
         * plays the first clarity's url.
         */
        private List<ClarityItem> carityList;

        public Address(String url, List<ClarityItem> carityList) {
            this.url = url;
            this.carityList = carityList;
        }

        public String getUrl() {
            return url;
        }

        public List<ClarityItem> getCarityList() {
            return carityList;
        }
    }
}
