/*
 * Returns the rest of the chain's response for the unchanged request, altering neither.
 */
package lib.core.module.cloud.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** The interceptor of the cloud disk's clients; it hands each request on as it is. */
public class CloudInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
