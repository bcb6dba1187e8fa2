package com.elnoren.mobile.notify.bean;

/**
 * A person of an outside unit who read (or did not read) a notice.
 */
public class ExternalReadDetailsInfo {
}
