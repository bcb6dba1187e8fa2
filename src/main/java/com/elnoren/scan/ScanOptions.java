/*
 * Flags for the scanner screen made through the builder; both start false, so an option is off
 * unless the builder turns it on.
 */
package com.elnoren.scan;

/**
 * What the scanner screen offers besides the camera: typing the code in, and reading it from a
 * picture in the album.
 */
public class ScanOptions {
    public boolean inputEnabled;
    public boolean albumEnabled;

    public static class Builder {
        private final ScanOptions options = new ScanOptions();

        public Builder setInputEnabled(boolean enabled) {
            options.inputEnabled = enabled;
            return this;
        }

        public Builder setAlbumEnabled(boolean enabled) {
            options.albumEnabled = enabled;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so later setter calls on the same
         * builder still change options already built.
         */
        public ScanOptions build() {
            return options;
        }
    }
}
