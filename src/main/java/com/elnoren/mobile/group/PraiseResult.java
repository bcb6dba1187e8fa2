package com.elnoren.mobile.group;

/**
 * The server's answer to an uploaded praise.
 */
public class PraiseResult {
}
