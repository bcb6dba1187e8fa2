package app.main.mobile.provider;

import android.os.Bundle;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

/**
 * Finds the people of a contact search; it runs off the main thread.
 */
public interface SearchProvider {

    /** The people matching keyword, within what the screen's extras name. */
    List<ContactPersonInfo> search(Bundle extras, String keyword);
}
