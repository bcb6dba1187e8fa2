/*
 * Stand-in for the permission result of the RxPermissions library (published on JitPack only, not
 * on the build's class path).
 */
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;
    /** The stand-in shows no system prompt, so it never asks for a rationale. */
    public final boolean shouldShowRequestPermissionRationale = false;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
