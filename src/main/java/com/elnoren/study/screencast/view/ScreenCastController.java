/*
 * Builds three buttons in code and forwards their presses to two optional listeners. The page
 * buttons reach OnOptionListener with a click or option type. The exit button calls both
 * OnOptionListener.onExit and OptionListener.onStopCast. Either listener may be left unset, since
 * every call is null-checked.
 */
package com.elnoren.study.screencast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The bar that shows while the phone casts its screen to a projector: a close (back) and an open
 * (forward) button, each of which a long press only shows as chosen (type 2) and a tap carries out
 * (type 1), and an exit button that ends the cast.
 */
public class ScreenCastController extends FrameLayout {
    private static final int TYPE_CLICK = 1;
    private static final int TYPE_OPTION = 2;

    private OnOptionListener onOptionListener;

    public ScreenCastController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        Button close = addButton(bar, "上一页");
        Button open = addButton(bar, "下一页");
        Button exit = addButton(bar, "结束投屏");
        addView(bar);
        close.setOnClickListener(v -> {
            if (onOptionListener != null) {
                onOptionListener.onCloseClick(TYPE_CLICK);
            }
        });
        // Returning true consumes the long press, so no tap follows it and only the option type is
        // sent.
        close.setOnLongClickListener(v -> {
            if (onOptionListener != null) {
                onOptionListener.onCloseOptionShown(TYPE_OPTION);
            }
            return true;
        });
        open.setOnClickListener(v -> {
            if (onOptionListener != null) {
                onOptionListener.onOpenClick(TYPE_CLICK);
            }
        });
        open.setOnLongClickListener(v -> {
            if (onOptionListener != null) {
                onOptionListener.onOpenOptionShown(TYPE_OPTION);
            }
            return true;
        });
        // onExit runs before onStopCast.
        exit.setOnClickListener(v -> {
            if (onOptionListener != null) {
                onOptionListener.onExit();
            }
            if (optionListener != null) {
                optionListener.onStopCast();
            }
        });
    }

    /**
     * Buttons are laid out in the order added: previous page, next page, end cast.
     */
    private static Button addButton(LinearLayout bar, String text) {
        Button button = new Button(bar.getContext());
        button.setText(text);
        bar.addView(button);
        return button;
    }

    /**
     * The two overloads take different interface types, so passing a bare null to
     * setOnOptionListener is ambiguous and needs a cast.
     */
    public void setOnOptionListener(OnOptionListener onOptionListener) {
        this.onOptionListener = onOptionListener;
    }

    public interface OnOptionListener {
        void onCloseOptionShown(int type);

        void onCloseClick(int type);

        void onOpenOptionShown(int type);

        void onOpenClick(int type);

        void onExit();
    }

    private OptionListener optionListener;

    public void setOnOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    /** Told of the teacher's actions on the cast. */
    public interface OptionListener {
        void onCameraStateChanged(int cardIndex);

        void onCameraOperated(int cardIndex);

        void onPenStateChanged(int cardIndex);

        void onPenOperated(int cardIndex);

        void onStopCast();
    }
}
