/*
 * Opens SearchSourceActivity with a search URL prefix and a hint as extras, types a query, then
 * feeds a suggestion through the search fragment's internal listener. Each UI change is followed
 * by a main looper drain before the fragment and its URL are checked.
 */
package com.elnoren.mobile.study.home.homepage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Typing in the resource search shows the suggestions; a picked suggestion fills the box and opens
 * the configured search page for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSourceActivityTest {

    @Test
    public void pickedSuggestionOpensTheSearchPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchSourceActivity.class);
        intent.putExtra("home_search_url", "https://m.search.example/library?sw=");
        intent.putExtra("home_search_hint", "Search the library");
        SearchSourceActivity activity = Robolectric.buildActivity(SearchSourceActivity.class, intent).setup().get();
        assertEquals("Search the library", activity.searchEdit.getHint().toString());

        activity.searchEdit.setText("optics");
        // Draining the looper lets the text change add the search fragment and make its suggestion
        // fragment visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.searchFragment.isAdded());
        assertTrue(activity.searchFragment.suggestionFragment.isVisible());

        // onMessage is the path a picked suggestion takes; it must replace the text in the box and
        // build the page URL.
        activity.searchFragment.internalListener.onMessage("optics lab");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("optics lab", activity.searchEdit.getText().toString());
        // The URL is the home_search_url prefix followed by the form-encoded word, so the space in
        // "optics lab" becomes +.
        assertEquals("https://m.search.example/library?sw=optics+lab", activity.searchFragment.webParams.getUrl());
    }
}
