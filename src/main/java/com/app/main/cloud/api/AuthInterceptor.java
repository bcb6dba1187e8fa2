/*
 * Adds the current account's puid header to each outgoing request, reading the account anew every
 * time so a change of account applies to the next request.
 */
package com.app.main.cloud.api;

import com.elnoren.study.account.AccountManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Names the signed-in user on each request to the cloud disk (the "puid" header), which the disk
 * checks the user's rights by.
 */
public class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // header replaces any earlier puid header, and a null puid is sent as an empty value since
        // OkHttp rejects null header values.
        return chain.proceed(chain.request().newBuilder().header("puid", puid == null ? "" : puid).build());
    }
}
