/*
 * Single shared holder of the messages waiting to be forwarded. getForwardList hands out the list
 * field itself, so callers add to and clear that same list directly, without locking.
 */
package app.note;

import com.elnoren.mobile.chat.bean.MessageForwardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages waiting to be forwarded.
 */
public class ForwardManager {
    private static final ForwardManager INSTANCE = new ForwardManager();
    private final List<MessageForwardInfo> forwardList = new ArrayList<>();

    public static ForwardManager getInstance() {
        return INSTANCE;
    }

    public List<MessageForwardInfo> getForwardList() {
        return forwardList;
    }
}
