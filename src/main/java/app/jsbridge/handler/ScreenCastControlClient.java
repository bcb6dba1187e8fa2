/*
 * Shows or hides a screen-cast control view according to the page's enabled flag, and forwards
 * taps on it to ClassCastScreenManager. bindViews must run first to find the view. applyScreenCast
 * shows the control only when enabled is 1 and the manager's status is 1. In that case it
 * registers a keyboard listener and an option listener whose callbacks update ScreenCastState and
 * send operations carrying the original JSON. While registered, the keyboard listener hides the
 * control when the soft keyboard opens and shows it again when the keyboard closes.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.view.View;

import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.fanzhou.R;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.base.common.input.DialogHelper;
import screencast.control.state.ScreenCastState;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_SCREEN_CAST_CONTROL")
public class ScreenCastControlClient extends BaseJsClient {
    /**
     * Set by bindViews from R.id.screen_control. It is null if the layout has no such view.
     */
    public ScreenCastController screenControl;
    /**
     * Toggles the control by keyboard state: hidden while the keyboard is open, visible once it
     * closes.
     */
    public DialogHelper.KeyboardListener screenCastListener = new DialogHelper.KeyboardListener() {

        @Override
        public boolean onKeyboardChanged(Activity activity, boolean open, int requestType) {
            if (open) {
                screenControl.setVisibility(View.GONE);
            } else {
                screenControl.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    public ScreenCastControlClient(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String message) {
        // applyScreenCast already catches its own exceptions, so this outer catch only backs it
        // up.
        try {
            applyScreenCast(message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void applyScreenCast(final String json) {
        try {
            // A null or malformed json throws here and is caught below, which leaves the control
            // as it was.
            JSONObject jsonObject = new JSONObject(json);
            int startFlag = jsonObject.optInt("enabled");
            // Does nothing until bindViews has found the control view.
            if (screenControl != null) {
                final ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
                // Both conditions are required. For example, enabled 1 with status 0, or enabled
                // 0, hides the control instead.
                if (startFlag == 1 && manager.getStatus() == 1) {
                    // The keyboard listener is added on every call that shows the control.
                    DialogHelper.addKeyboardListener(activity, screenCastListener);
                    screenControl.setVisibility(View.VISIBLE);
                    screenControl.setOnOptionListener(new ScreenCastController.OnOptionListener() {
                        @Override
                        public void onCloseClick(int type) {
                            // Each button callback first resets the ScreenCastState option to 0.
                            // It then sends the original json with action 0 for close or 1 for
                            // open, together with the tapped type.
                            ScreenCastState.getInstance().setOption(0);
                            manager.sendOperation(json, 0, type);
                        }

                        @Override
                        public void onOpenClick(int type) {
                            ScreenCastState.getInstance().setOption(0);
                            manager.sendOperation(json, 1, type);
                        }

                        @Override
                        public void onExit() {
                            ScreenCastState.getInstance().setOption(0);
                            // Exit sends action -1 and always uses type 2, whatever was shown.
                            manager.sendOperation(json, -1, 2);
                        }

                        @Override
                        public void onOpenOptionShown(int type) {
                            // For type 2, the open option records 2 in ScreenCastState and the
                            // close option below records 1. Any other type resets it to 0.
                            if (type == 2) {
                                ScreenCastState.getInstance().setOption(2);
                            } else {
                                ScreenCastState.getInstance().setOption(0);
                            }
                        }

                        @Override
                        public void onCloseOptionShown(int type) {
                            if (type == 2) {
                                ScreenCastState.getInstance().setOption(1);
                            } else {
                                ScreenCastState.getInstance().setOption(0);
                            }
                        }
                    });
                } else {
                    screenControl.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        // The cast requires screen_control to be a ScreenCastController; any other view type
        // throws ClassCastException here.
        screenControl = (ScreenCastController) rootView.findViewById(R.id.screen_control);
    }
}
