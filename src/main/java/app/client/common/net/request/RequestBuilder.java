/*
 * Fluent helper that stores a RequestConverter and then applies it, together with a base URL, to
 * an ApiClient. The converter must be set before client is called, or the client receives the null
 * field.
 */
package app.client.common.net.request;

import app.main.base.net.ApiClient;

/**
 * Builds a service client whose answers are read by one converter:
 * {@code new RequestBuilder().converter(c).client(Mode.CUSTOM, baseUrl).create(Api.class)}.
 */
public class RequestBuilder {
    private RequestConverter<?> converter;

    public RequestBuilder converter(RequestConverter<?> converter) {
        this.converter = converter;
        return this;
    }

    /** The shared client (DEFAULT) or a new one (CUSTOM), for services under baseUrl. */
    public ApiClient client(ApiClient.Mode mode, String baseUrl) {
        // Only Mode.DEFAULT reuses ApiClient.getInstance(). Every other mode gets a client from
        // ApiClient.builder().
        ApiClient client = mode == ApiClient.Mode.DEFAULT ? ApiClient.getInstance() : ApiClient.builder();
        return client.converter(converter).baseUrl(baseUrl);
    }
}
