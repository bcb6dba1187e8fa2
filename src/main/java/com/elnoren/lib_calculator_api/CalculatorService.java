/*
 * A calculator keyboard shown as a dialog at the bottom of the screen. Its display starts from the
 * input's value; each key adds its character, and C empties the display. When "=" is pressed,
 * compute works out the sum: the result goes to the display and to the callback, and the dialog
 * closes. If the text is not a sum, the dialog stays open with the text left as it is. The
 * callback also hears the keyboard's height once, after its first layout.
 */
package com.elnoren.lib_calculator_api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.math.BigDecimal;
import java.math.MathContext;

import keyboard.KeyboardCallback;

/**
 * The calculator keyboard module's service: a keyboard at the bottom of the screen on which the user types a sum
 * (digits, point, + - × ÷); "=" computes it and hands the result to the callback.
 */
@Route(path = "/calculator/service")
public class CalculatorService implements ICalculatorServices {
    /**
     * The 16 keys in reading order for a 4×4 grid; key i sits in row i / 4 and column i % 4.
     */
    private static final String KEYS = "789÷456×123-C0.+";

    @Override
    public void init(Context context) {
    }

    /**
     * Shows the keyboard starting from the input's value; the callback hears the keyboard's height once it shows,
     * and the result when "=" is pressed, which closes the keyboard.
     */
    @Override
    public void showKeyboard(Activity activity, CommonParams params, final KeyboardCallback callback) {
        final Dialog dialog = new Dialog(activity);
        final LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(activity);
        label.setText(params.getInputBoxLabel());
        panel.addView(label);
        final TextView display = new TextView(activity);
        display.setText(params.getValue());
        panel.addView(display);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(activity);
            for (int column = 0; column < 4; column++) {
                // For row 1 and column 3 the index is 7, which gives "×". C is at index 12.
                final String key = KEYS.substring(row * 4 + column, row * 4 + column + 1);
                Button button = new Button(activity);
                button.setText(key);
                // C clears the display; every other key adds its character to the end, so an
                // invalid sum such as "5+" can be typed and is only caught by "=".
                button.setOnClickListener(v -> display.setText("C".equals(key) ? "" : display.getText() + key));
                line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            panel.addView(line);
        }
        Button equals = new Button(activity);
        equals.setText("=");
        equals.setOnClickListener(v -> {
            String result;
            try {
                // BigDecimal throws NumberFormatException on a bad number, divide throws
                // ArithmeticException on zero, and a trailing operator makes compute read past the
                // token array. All of these are RuntimeExceptions.
                result = compute(display.getText().toString());
            } catch (RuntimeException e) {
                // Not a sum (an operator without a number, a division by zero): left as typed to be mended.
                return;
            }
            display.setText(result);
            callback.callback(result);
            dialog.dismiss();
        });
        panel.addView(equals);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without this flag the dialog would dim the screen behind it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first run, so the height is reported once and
                // not on every later layout.
                panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.adjustForKeyboard(String.valueOf(panel.getHeight()), panel.getHeight());
            }
        });
        dialog.show();
    }

    /**
     * The value of numbers joined by + - × ÷, × and ÷ before + and -.
     */
    private static String compute(String sum) {
        // The leading "0" turns an empty sum into 0 and a leading "-5" into 0-5. The split cuts
        // before and after each operator, keeping it as its own token, so "2+3×4" becomes "02",
        // "+", "3", "×", "4", with numbers at even positions.
        String[] tokens = ("0" + sum).split("(?<=[-+×÷])|(?=[-+×÷])");
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal term = new BigDecimal(tokens[0]);
        char sign = '+';
        // term holds the product or quotient being built. total holds what is already settled, and
        // sign is the + or - waiting in front of term. × and ÷ fold into term at once; + or -
        // first settles term into total, which gives × and ÷ the higher precedence.
        for (int i = 1; i < tokens.length; i += 2) {
            char operator = tokens[i].charAt(0);
            BigDecimal number = new BigDecimal(tokens[i + 1]);
            if (operator == '×') {
                term = term.multiply(number);
            } else if (operator == '÷') {
                // DECIMAL64 keeps 16 significant digits with half-even rounding, so 1÷3 gives
                // 0.3333333333333333 and does not throw on a repeating decimal.
                term = term.divide(number, MathContext.DECIMAL64);
            } else {
                total = sign == '+' ? total.add(term) : total.subtract(term);
                sign = operator;
                term = number;
            }
        }
        // Settles the last term. For "2+3×4", total 2 plus term 12 gives 14.
        total = sign == '+' ? total.add(term) : total.subtract(term);
        // 2.50 comes out as "2.5". 100 comes out as "100", not "1E+2", because toPlainString
        // undoes the exponent that stripTrailingZeros leaves.
        return total.stripTrailingZeros().toPlainString();
    }
}
