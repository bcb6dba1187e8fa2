// Stand-in for the IM SDK (com.hyphenate), which can't be had: the content of a message.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
