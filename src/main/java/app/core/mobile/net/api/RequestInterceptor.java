/*
 * Passes the chain's current request to chain.proceed untouched, so a client with this interceptor
 * sends and receives exactly what it would without it.
 */
package app.core.mobile.net.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** The interceptor the upload clients add; it hands each request on as it is. */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
