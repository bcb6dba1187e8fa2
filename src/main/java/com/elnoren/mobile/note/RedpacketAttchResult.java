package com.elnoren.mobile.note;

/** The server's answer when red packets were tied to a note. */
public class RedpacketAttchResult {
}
