package app.note.detail;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.study.main.group.operation.OperationItemListener;

/**
 * The chat's attach panel lays its actions out eight to a page and tells its listener which one
 * was tapped, by the action's name.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationFragmentTest {

    private int chosen;

    @Test
    public void tappingAnActionTellsWhichOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OperationFragment fragment = new OperationFragment();
        fragment.setOperationListener(new OperationItemListener() {
            @Override
            public void onItemClick(int itemId) {
                chosen = itemId;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ViewPager pager = fragment.getView().findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        GridView firstPage = (GridView) fragment.pageViews.get(0);
        assertEquals(8, firstPage.getAdapter().getCount());
        firstPage.performItemClick(null, 1, 1);

        assertEquals(R.string.attach_take_pic, chosen);
    }
}
