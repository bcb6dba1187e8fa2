/*
 * Holds one page of persons as catalogues plus loose users and flattens both into allUserList.
 * updateCata must run after catas and users are filled, because getAllUserList returns only what
 * the last updateCata gathered.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a unit's persons, grouped by catalogue (department).
 */
public class CataPersons {
    private List<Cata> catas;
    private List<ContactPersonInfo> users;
    /**
     * Transient keeps this derived list out of serialization. It is refilled in place and never
     * replaced, so a reference a caller holds stays live.
     */
    private final transient List<ContactPersonInfo> allUserList = new ArrayList<>();

    /** Gathers the persons of every catalogue, and the loose ones, into one list. */
    public void updateCata() {
        // Clearing first makes a repeated call rebuild the list rather than append to it. Loose
        // users come first, then each catalogue's users in order, and duplicates are kept.
        allUserList.clear();
        if (users != null) {
            allUserList.addAll(users);
        }
        if (catas != null) {
            for (Cata cata : catas) {
                if (cata.users != null) {
                    allUserList.addAll(cata.users);
                }
            }
        }
    }

    public List<ContactPersonInfo> getAllUserList() {
        return allUserList;
    }

    /** One catalogue and its persons. */
    public static class Cata {
        private String name;
        private List<ContactPersonInfo> users;
    }
}
