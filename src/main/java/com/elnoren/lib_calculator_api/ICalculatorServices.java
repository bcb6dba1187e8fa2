package com.elnoren.lib_calculator_api;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import keyboard.KeyboardCallback;

/**
 * The calculator keyboard module's service, found through ARouter.
 */
public interface ICalculatorServices extends IProvider {

    /**
     * Shows the keyboard over the activity; the callback hears the value typed and the keyboard's
     * height.
     */
    void showKeyboard(Activity activity, CommonParams params, KeyboardCallback callback);
}
