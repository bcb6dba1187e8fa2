/*
 * Keeps a mentioned person's uid and name. getDisplayNames rebuilds the mention's text form from
 * the name on every call.
 */
package com.elnoren.mobile.group;

/**
 * A person @-mentioned in a message: the uid and the name as typed.
 */
public class AtToInfo {
    private String uid;
    private String name;
    private String puid;

    public AtToInfo(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPuid() {
        return puid;
    }

    /** How the mention stands in the text: "@" and the name. */
    public String[] getDisplayNames() {
        // A name "Ann" gives {"@Ann"}; a null name gives "@null" by Java string concatenation.
        return new String[]{"@" + name};
    }
}
