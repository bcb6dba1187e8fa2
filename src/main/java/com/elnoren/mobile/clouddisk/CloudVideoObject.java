/*
 * A read-only holder filled from the server's media answer, giving the high and standard quality
 * addresses.
 */
package com.elnoren.mobile.clouddisk;

/** The addresses a stored media file plays from, in high and standard quality. */
public class CloudVideoObject {
    private String hd;
    private String sd;

    public String getHd() {
        return hd;
    }

    public String getSd() {
        return sd;
    }
}
