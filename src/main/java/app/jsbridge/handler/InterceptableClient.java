/*
 * Declares a single abstract check, shouldIntercept, for subclasses to implement.
 */
package app.jsbridge.handler;

public abstract class InterceptableClient {
    public abstract boolean shouldIntercept();

}
