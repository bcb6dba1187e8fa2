/*
 * A Serializable category bean with a name, a logo path and a public flag, so it can go into a
 * Bundle or Intent whole. ispublic is written only through setIspublic.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * A category of groups, with its name, logo and whether its groups are public.
 */
public class GroupCate implements Serializable {

    private String cateName;
    private int ispublic;
    private String logoPath;

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setIspublic(int ispublic) {
        this.ispublic = ispublic;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
}
