/*
 * Rebuilds each OkHttp request with header(), which replaces any existing User-Agent with
 * HttpUtils.USER_AGENT instead of adding a second one, then passes the request down the chain.
 */
package app.home.api;

import java.io.IOException;

import app.common.util.HttpUtils;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Names the app to the invite-code service in each request's User-Agent.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("User-Agent", HttpUtils.USER_AGENT).build());
    }
}
