/*
 * Lists, one text row each, the courses that CourseStore keeps for the signed-in account's uid in
 * the course catalog. The list is read once, when the view is created, and sits inside a
 * ScrollView. Back handling is declared for a host screen: canGoBack is always false and
 * onBackPressed does nothing.
 */
package core.app.net.course;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.mobile.main.resource.store.CourseStore;
import app.resource.ResourceCache;

/**
 * The user's courses kept on the device, one row each.
 */
public class MyCourseFragment extends Fragment {

    public static MyCourseFragment newInstance() {
        return new MyCourseFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // Needs a signed-in account, since the uid selects which stored courses appear.
        String uid = AccountManager.getInstance().getAccount().getUid();
        for (Resource course : CourseStore.getInstance(getContext()).list(uid, ResourceCache.CATALOG_COURSE)) {
            TextView row = new TextView(getContext());
            // The row shows the resource's content as it is stored, with no parsing.
            row.setText(course.getContent());
            // Padding values are in pixels, so rows look tighter on dense screens.
            row.setPadding(32, 24, 32, 24);
            list.addView(row);
        }
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(list);
        return scrollView;
    }

    /** Whether a back press moves back inside the list rather than leaving it; the list has one level. */
    public boolean canGoBack() {
        return false;
    }

    /**
     * Intentionally empty: with canGoBack always false there is no inner level to return to.
     */
    public void onBackPressed() {
    }
}
