/*
 * Stand-in for the share SDK's list of share platforms (com.umeng.socialize), which can't be had
 * here. It holds only the platforms the app names.
 */
package com.umeng.socialize.bean;

/**
 * The platforms a note can be shared to.
 */
public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE
}
