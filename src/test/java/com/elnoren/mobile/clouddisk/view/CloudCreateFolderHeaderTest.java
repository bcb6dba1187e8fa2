/*
 * Builds CloudCreateFolderHeader from the application context alone and records, in one string,
 * every listener call that setting the text and clicking three of its views produce. The order of
 * the recorded words shows that each event reaches the listener at the moment it happens.
 */
package com.elnoren.mobile.clouddisk.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The new-folder header reports each typed name and each button to its listener, and hands the
 * name back trimmed.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudCreateFolderHeaderTest {

    @Test
    public void typedNameAndButtonsReachTheListener() {
        CloudCreateFolderHeader header = new CloudCreateFolderHeader(RuntimeEnvironment.getApplication());
        final StringBuilder events = new StringBuilder();
        header.setOnOptionListener(new CloudCreateFolderHeader.OptionListener() {
            public void onAddClick() { events.append("add "); }
            public void onDeleteClick() { events.append("delete "); }
            public void onEditTextChanged() { events.append("edit "); }
            public void onShareClick() { events.append("share "); }
            public void onPrivateClick() { events.append("private "); }
        });

        // Setting the text is itself reported as onEditTextChanged, which is why "edit" comes
        // first in the events.
        header.setEditContent("  Lecture notes ");
        header.addButton.performClick();
        // A click on shareStateView is reported as onShareClick.
        header.shareStateView.performClick();
        header.deleteButton.performClick();

        assertEquals("Lecture notes", header.getEditContent());
        // The private view is never clicked, so onPrivateClick must not appear.
        assertEquals("edit add share delete ", events.toString());
    }
}
