/*
 * Builds the signature by digesting the time string followed directly by the account, with no
 * separator.
 */
package app.todo.sync;

import app.base.util.SignUtils;

/**
 * Signs a to-do server request: the digest of the request time and the account, sent as todo_enc
 * beside todo_time.
 */
public class RequestSigner {

    public static String sign(String time, String account) {
        return SignUtils.digest(time + account);
    }
}
