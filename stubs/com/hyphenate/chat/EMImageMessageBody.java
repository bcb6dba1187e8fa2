// Stand-in for the IM SDK (com.hyphenate), which can't be had: the picture of an image message.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    public EMImageMessageBody(File file) {
        super(file);
    }

    /** The stand-in makes no thumbnails: the picture itself stands for one. */
    public String thumbnailLocalPath() {
        return getLocalUrl();
    }

    public void setSendOriginalImage(boolean sendOriginalImage) {
    }
}
