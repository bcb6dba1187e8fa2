/*
 * Checks TopicImageViewerActivity.startViewer from a bare activity. The intent it starts is
 * captured and used to build the viewer, whose pager must have one page per image and open on the
 * index passed. No server is involved, since only the page count and position are checked.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.TopicImage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The image viewer opened on a topic's pictures shows one page each, starting at the one tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicImageViewerActivityTest {

    @Test
    public void showsAPageForEachPictureFromTheTappedOne() {
        Activity topic = Robolectric.buildActivity(Activity.class).setup().get();
        TopicImage first = new TopicImage();
        first.setImgUrl("http://127.0.0.1/a.jpg");
        TopicImage second = new TopicImage();
        second.setImgUrl("http://127.0.0.1/b.jpg");
        // Index 1 selects the second picture, b.jpg, so the pager must open at item 1 of 2.
        TopicImageViewerActivity.startViewer(topic, Arrays.asList(first, second), 1, false);
        Intent started = shadowOf(topic).getNextStartedActivity();

        TopicImageViewerActivity viewer = Robolectric.buildActivity(TopicImageViewerActivity.class, started).setup().get();

        assertEquals(2, viewer.viewPager.getAdapter().getCount());
        assertEquals(1, viewer.viewPager.getCurrentItem());
    }
}
