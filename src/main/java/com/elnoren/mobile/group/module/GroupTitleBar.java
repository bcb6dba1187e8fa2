/*
 * A title bar view with two radio tabs and a plain title, for choosing a note group. Tapping a tab
 * that is not already checked posts a NoteGroupClickEvent with the current selection on the
 * default EventBus. showPopup opens a drop-down under the friend tab, and choosing a different
 * group there goes through setSelFriendGroup, which relabels the tab and tells the
 * NoteGroupListener. showTitle swaps the tabs for a plain title.
 */
package com.elnoren.mobile.group.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;

import app.base.common.input.DialogHelper;
import app.core.base.util.ViewFinder;
import app.core.main.group.note.NoteGroupClickEvent;
import app.core.main.group.note.NoteGroupPopup;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import app.common.util.DensityUtils;

public class GroupTitleBar extends LinearLayout implements View.OnClickListener {
    public TextView titleView;
    public RadioGroup radioGroup;
    public RadioButton friendRadio;
    public RadioButton groupsRadio;

    /**
     * Set only by checkFriendTab and checkGroupsTab; until one of them runs it is null, so every
     * tab click posts an event.
     */
    public Button checkedButton;

    public List<NoteGroup> noteGroups;
    public NoteGroup selNoteGroup;
    public NoteGroupPopup noteGroupPopup;

    public NoteGroupListener noteGroupListener;

    public static NoteGroup getSelectedGroup(GroupTitleBar bar) {
        return bar.selNoteGroup;
    }

    public GroupTitleBar(Context context) {
        super(context);
        initViews();
    }

    public GroupTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_group_title_bar, this);
        titleView = ViewFinder.find(this, R.id.tvTitle);
        radioGroup = ViewFinder.find(this, R.id.rgContainer);
        friendRadio = ViewFinder.find(this, R.id.rbtnFriend);
        groupsRadio = ViewFinder.find(this, R.id.rbtnGroups);

        friendRadio.setOnClickListener(this);
        groupsRadio.setOnClickListener(this);

        // The starting selection is a NoteGroup with id 4 and the "all" label, so the popup always
        // has a selected id to mark.
        selNoteGroup = new NoteGroup(4, getResources().getString(R.string.pcenter_notes_all_all));
    }

    /**
     * Checks the friend tab and removes its arrow icon.
     */
    public void checkFriendTab() {
        radioGroup.check(R.id.rbtnFriend);
        checkedButton = friendRadio;
        friendRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void checkGroupsTab() {
        radioGroup.check(R.id.rbtnGroups);
        checkedButton = groupsRadio;
        friendRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * The popup is created once and reused, but its select listener is set again on each call. The
     * arrow icon points up while the popup is open and goes back to down when it is dismissed.
     */
    public void showPopup() {
        if (noteGroupPopup == null) {
            noteGroupPopup = new NoteGroupPopup(getContext());
        }
        noteGroupPopup.setOnSelectListener(new NoteGroupPopup.OnSelectListener() {
            @Override
            public void onSelect(NoteGroup noteGroup) {
                // Choosing the group that is already selected changes nothing and does not notify
                // the listener.
                if (getSelectedGroup(GroupTitleBar.this).equals(noteGroup)) {
                    return;
                }
                setSelFriendGroup(noteGroup);
            }
        });
        PopupWindow popupWindow = noteGroupPopup.createPopupWindow(getContext(), selNoteGroup.getId());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                friendRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.white_ic_down, 0);
            }
        });
        // The popup opens under the friend tab, shifted 20 dp to the left and converted to pixels
        // for the screen density.
        popupWindow.showAsDropDown(friendRadio,
                -DensityUtils.dp2px(getContext(), 20), 0);
        DialogHelper.getInstance().register(popupWindow);
        friendRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_up, 0);
    }

    public NoteGroup getSelNoteGroup() {
        return selNoteGroup;
    }

    @Override
    public void onClick(View v) {
        // A click on the tab already marked as checked is ignored.
        if (v == checkedButton) {
            return;
        }
        NoteGroupClickEvent noteGroupClickEvent =
                new NoteGroupClickEvent(v.getId(), selNoteGroup);
        EventBus.getDefault().post(noteGroupClickEvent);
    }

    public void setNoteGroupListener(NoteGroupListener noteGroupListener) {
        this.noteGroupListener = noteGroupListener;
    }

    /**
     * Null or equal groups return early, so the label and listener change only on a real change of
     * selection.
     */
    public void setSelFriendGroup(NoteGroup selNoteGroup) {
        if (selNoteGroup == null) {
            return;
        }
        if (selNoteGroup.equals(this.selNoteGroup)) {
            return;
        }
        this.selNoteGroup = selNoteGroup;
        // A group with id 8 shows a fixed string resource on the tab instead of its own name.
        if (8 == selNoteGroup.getId()) {
            friendRadio.setText(R.string.pcenter_notes_all_particular);
        } else {
            friendRadio.setText(selNoteGroup.getName());
        }
        if (noteGroupListener != null) {
            noteGroupListener.onNoteGroupSelected(selNoteGroup);
        }
    }

    /**
     * Hides the whole radio group so only the given text shows.
     */
    public void showTitle(String title) {
        radioGroup.setVisibility(View.GONE);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public interface NoteGroupListener {
        void onNoteGroupSelected(NoteGroup selNoteGroup);
    }
}
