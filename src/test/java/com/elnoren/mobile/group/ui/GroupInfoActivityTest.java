package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import app.common.json.JsonParser;

/**
 * The group info screen shows the group it is handed and gives it back when the user leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {

    @Test
    public void showsTheGroupAndReturnsIt() {
        Group group = JsonParser.get().fromJson("{\"id\":\"g7\",\"name\":\"Chess club\",\"mem_count\":12}", Group.class);
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        Intent intent = new Intent().putExtra("args", args);
        GroupInfoActivity activity = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();

        assertEquals("Chess club", ((TextView) activity.findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("12 members", ((TextView) activity.findViewById(R.id.tv_group_members)).getText().toString());
        activity.onBackPressed();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Group returned = shadow.getResultIntent().getBundleExtra("data").getParcelable("group");
        assertEquals("g7", returned.getId());
    }
}
