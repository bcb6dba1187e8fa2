package com.elnoren.mobile.notify.bean;

/**
 * The filter of the notices to pull from the server.
 */
public class PullFilter {
}
