package app.core.contacts.sync.picker;

import android.os.Bundle;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Picks people from the app's contacts; shows the contacts page.
 */
public class ContactSelectActivity extends WebAppViewerActivity {
    public static final String PAGE_URL = "https://contacts.campus-app.example/select";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", PAGE_URL);
        super.onCreate(savedInstanceState);
    }
}
