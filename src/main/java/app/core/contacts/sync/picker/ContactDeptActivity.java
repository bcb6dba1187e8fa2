package app.core.contacts.sync.picker;

import android.os.Bundle;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The contacts by department; shows the departments page.
 */
public class ContactDeptActivity extends WebAppViewerActivity {
    public static final String PAGE_URL = "https://contacts.campus-app.example/departments";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", PAGE_URL);
        super.onCreate(savedInstanceState);
    }
}
