/*
 * Single-method contract that reads an OkHttp ResponseBody into a T. It may throw IOException when
 * reading or parsing fails.
 */
package app.client.common.net.request;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Turns the body of an answer into the type a service method returns; set on an
 * {@code ApiClient} with converter(...).
 */
public interface RequestConverter<T> {
    T convert(ResponseBody body) throws IOException;
}
