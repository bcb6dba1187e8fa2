/*
 * Holds only a listener interface, which the chat screen implements to hear of the keyboard,
 * incoming messages, the input tip, message counts, and smiley or expression taps.
 */
package app.study.mobile.chat.manager;

import android.os.Bundle;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * The events of a chat's input and keyboard that the chat screen listens to.
 */
public class ChatEvents {

    public interface Listener {
        void onKeyboardShow();

        /** A message from a web page or a panel; true when it was handled. */
        boolean onReceiveMessage(int what, Bundle extras);

        void showInputTip(boolean visible);

        void onMessageCountChanged(int count);

        void onSmileyClick(SmileUtils.SmileItem smiley);

        void onExpressionClick(ExpressionInfo expressionInfo);
    }
}
