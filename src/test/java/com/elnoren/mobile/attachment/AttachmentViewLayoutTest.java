/*
 * Checks that the attachment layout builds one card per attachment in list order, choosing the
 * card class from the JSON. Each card's labels are filled from the attachment's fields. A card
 * whose data is missing is kept in place but hidden, so child indices stay equal to list
 * positions.
 */
package com.elnoren.mobile.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.AttachmentViewLive;
import com.elnoren.mobile.chat.widget.AttachmentViewMapLocation;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttachmentViewLayoutTest {

    @Test
    public void buildsTheCardOfEachKindAndHidesWhatItCannotDraw() {
        // A plain Activity is enough to host the layout, which is created directly and never
        // attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentViewLayout layout = new AttachmentViewLayout(activity);
        // Six attachments in order: web page, map location, web with no page data, live course,
        // user card, and a clock-in entry that has no attachmentType and only an att_ClockIn
        // object.
        layout.setAttachmentList(Arrays.asList(
                Attachment.getAttachmentFromJson("{\"attachmentType\":25,\"att_web\":{\"title\":\"Timetable\","
                        + "\"content\":\"Week 3\",\"showContent\":1}}"),
                Attachment.getAttachmentFromJson("{\"attachmentType\":33,\"att_map_location\":"
                        + "{\"address\":\"Library, 2nd floor\"}}"),
                Attachment.getAttachmentFromJson("{\"attachmentType\":25}"),
                Attachment.getAttachmentFromJson("{\"attachmentType\":15,\"att_chat_course\":"
                        + "{\"title\":\"Algebra live\",\"subTitle\":\"Chapter 4\"}}"),
                Attachment.getAttachmentFromJson("{\"attachmentType\":20,\"att_user\":{\"name\":\"Wang Fang\"}}"),
                Attachment.getAttachmentFromJson("{\"att_ClockIn\":{\"title\":\"Clock in\","
                        + "\"subjectContent\":\"Room 101 wifi\"}}")));

        AttachmentView web = (AttachmentView) layout.getChildAt(0);
        assertTrue(web instanceof AttachmentViewWeb);
        assertEquals("Timetable", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Week 3", ((TextView) web.findViewById(R.id.tv_content)).getText().toString());
        // The web card keeps its remove button hidden in this layout.
        assertEquals(View.GONE, web.findViewById(R.id.iv_remove).getVisibility());

        AttachmentView place = (AttachmentView) layout.getChildAt(1);
        assertTrue(place instanceof AttachmentViewMapLocation);
        assertEquals("Library, 2nd floor", ((TextView) place.findViewById(R.id.tvContent)).getText().toString());

        // A web card without its page shows nothing.
        assertEquals(View.GONE, layout.getChildAt(2).getVisibility());

        // A live without status data yet shows its title, subtitle and the details tip; its badge
        // puts the card in a frame.
        AttachmentView live = (AttachmentView) ((ViewGroup) layout.getChildAt(3)).getChildAt(0);
        // The live card is the first child of a wrapping group at index 3 rather than a direct
        // child of the layout.
        assertTrue(live instanceof AttachmentViewLive);
        assertEquals("Algebra live", ((TextView) live.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Chapter 4", ((TextView) live.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(activity.getString(R.string.live_status_details),
                ((TextView) live.findViewById(R.id.tvTip)).getText().toString());

        AttachmentView user = (AttachmentView) layout.getChildAt(4);
        assertTrue(user instanceof AttachmentViewUserInfo);
        assertEquals("Wang Fang", ((TextView) user.findViewById(R.id.tvTitle)).getText().toString());

        // The clock-in card is still built as a wifi card even though its JSON carries no
        // attachmentType.
        AttachmentView clockIn = (AttachmentView) layout.getChildAt(5);
        assertTrue(clockIn instanceof AttachmentViewWifiCard);
        assertEquals("Clock in", ((TextView) clockIn.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Room 101 wifi", ((TextView) clockIn.findViewById(R.id.tv_subtitle)).getText().toString());
    }
}
