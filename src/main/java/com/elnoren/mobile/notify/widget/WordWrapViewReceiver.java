/*
 * Builds one receiver line from a label, a vertical column of chips, a plus button and a hidden
 * name input, all driven by the SelPersonInfo it holds. Chips are rebuilt only in refresh, so
 * refresh must be called after the selection lists change; each chip carries its person or class
 * as its tag. A long press posts a NoticeDragEvent with the chip's screen position on the default
 * EventBus. The hit tests receiverAt and contains let the owner map a drop back to a line and a
 * chip.
 */
package com.elnoren.mobile.notify.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import org.greenrobot.eventbus.EventBus;

import app.base.mobile.notice.event.NoticeDragEvent;

/**
 * One receiver line of a notice (to or cc): its label, a chip for each chosen person and class, an
 * add button and a name input. A long press on a chip starts dragging it to the other line.
 */
public class WordWrapViewReceiver extends LinearLayout {
    public final TextView label;
    public final ReceiverInput input;
    private final LinearLayout chips;
    private final TextView addView;
    /**
     * Never null, because setSelPersonInfo replaces null with an empty selection;
     * ViewNoticeReceiver.onDrop changes its lists in place.
     */
    private SelPersonInfo selPersonInfo = new SelPersonInfo();
    private ItemListener itemListener;
    /**
     * When false, long presses on chips do nothing and are not consumed.
     */
    private boolean allowDrag = true;

    /** Told of taps on the chips and the add button, and of changes to the chosen receivers. */
    public interface ItemListener {
        void onPersonClick(ContactPersonInfo personInfo);

        void onContentChanged();

        void onClazzClick(Clazz clazz);

        void onAddClick();
    }

    /** The name input; tells when its list of matching names pops up or goes. */
    public static class ReceiverInput extends EditText {
        public interface OnPopStateChangeListener {
            void onPopStateChanged(boolean popped);
        }

        public ReceiverInput(Context context) {
            super(context);
        }

        public void setOnPopStateChangeListener(final OnPopStateChangeListener listener) {
            // Replaces any focus listener already set; the popped state reported is simply whether
            // the input has focus.
            setOnFocusChangeListener((v, hasFocus) -> listener.onPopStateChanged(hasFocus));
        }
    }

    public WordWrapViewReceiver(Context context) {
        this(context, null);
    }

    public WordWrapViewReceiver(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        chips = new LinearLayout(context);
        chips.setOrientation(VERTICAL);
        addView = new TextView(context);
        addView.setText("+");
        // Taps made before an ItemListener is set are ignored.
        addView.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onAddClick();
            }
        });
        input = new ReceiverInput(context);
        // The input starts hidden and is added to the layout after the add button.
        input.setVisibility(GONE);
        addView(label);
        addView(chips);
        addView(addView);
        addView(input);
    }

    public void setTextStr(int resId) {
        label.setText(resId);
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
    }

    /** Whether receivers may be added here. */
    public void setCanChangeReceiver(boolean canChange) {
        addView.setVisibility(canChange ? VISIBLE : GONE);
    }

    public void setSelPersonInfo(SelPersonInfo selPersonInfo) {
        // Only stores the selection; the chips keep showing the old one until refresh is called.
        this.selPersonInfo = selPersonInfo == null ? new SelPersonInfo() : selPersonInfo;
    }

    public SelPersonInfo getSelPersonInfo() {
        return selPersonInfo;
    }

    /** Shows a chip for each chosen person and class. */
    public void refresh() {
        // Rebuilding from scratch drops the old chips and their listeners. Persons come first,
        // then classes, each in list order.
        chips.removeAllViews();
        for (final ContactPersonInfo person : selPersonInfo.list_person) {
            addChip(person.getName(), person, v -> {
                if (itemListener != null) {
                    itemListener.onPersonClick(person);
                }
            });
        }
        for (final Clazz clazz : selPersonInfo.list_clazz) {
            addChip(clazz.name, clazz, v -> {
                if (itemListener != null) {
                    itemListener.onClazzClick(clazz);
                }
            });
        }
        // Called on every refresh, even when the lists did not change.
        if (itemListener != null) {
            itemListener.onContentChanged();
        }
    }

    private void addChip(String name, Object receiver, OnClickListener listener) {
        final TextView chip = new TextView(getContext());
        chip.setText(name);
        // receiverAt uses this tag to map a touched chip back to its person or class.
        chip.setTag(receiver);
        chip.setOnClickListener(listener);
        chip.setOnLongClickListener(v -> {
            // Returning false when dragging is off or the context is not an Activity lets the long
            // press go on to other handling.
            if (!allowDrag || !(getContext() instanceof Activity)) {
                return false;
            }
            int[] location = new int[2];
            // The chip's top-left screen corner is sent so the drag can start where the chip is
            // drawn.
            chip.getLocationOnScreen(location);
            EventBus.getDefault().post(new NoticeDragEvent((Activity) getContext(), chip, location[0], location[1]));
            return true;
        });
        chips.addView(chip);
    }

    /** The person or class whose chip is at the point on the screen; null for none. */
    public Object receiverAt(int screenX, int screenY) {
        int[] location = new int[2];
        for (int i = 0; i < chips.getChildCount(); i++) {
            View chip = chips.getChildAt(i);
            chip.getLocationOnScreen(location);
            // Edges are inclusive, so a point on the shared border of two touching chips matches
            // the earlier chip. The location array is reused for each chip.
            if (screenX >= location[0] && screenX <= location[0] + chip.getWidth()
                    && screenY >= location[1] && screenY <= location[1] + chip.getHeight()) {
                return chip.getTag();
            }
        }
        return null;
    }

    /** Whether the point on the screen lies on this line. */
    public boolean contains(int screenX, int screenY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Only the vertical band is tested, so any x matches, and a line that is GONE or INVISIBLE
        // never contains a point. Example: a line at screen y 400 with height 120 contains y from
        // 400 to 520.
        return getVisibility() == VISIBLE && screenY >= location[1] && screenY <= location[1] + getHeight();
    }
}
