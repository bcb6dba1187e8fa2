/*
 * A read-only record of a chat message kept on the server: sender id, IM message id, time, text,
 * an ext string, and image or voice addresses. The field names are in snake_case, and the getters
 * repeat them word for word.
 */
package com.elnoren.mobile.chat.bean;

/**
 * A chat message as the server keeps it in its history.
 */
public class HxMessage {
    private long tuid;
    private String hx_msg_id;
    private long msg_time;
    private String content;
    private String ext;
    private String img_url;
    private String voice_url;

    public long getTuid() {
        return tuid;
    }

    public String getHx_msg_id() {
        return hx_msg_id;
    }

    public long getMsg_time() {
        return msg_time;
    }

    public String getContent() {
        return content;
    }

    public String getExt() {
        return ext;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getVoice_url() {
        return voice_url;
    }
}
