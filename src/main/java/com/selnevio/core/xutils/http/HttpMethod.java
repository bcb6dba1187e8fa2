/*
 * Names the method a request is sent with; only these three are offered.
 */
package com.selnevio.core.xutils.http;

/**
 * The method of a request of {@link app.common.core.http.HttpClientHelper}.
 */
public enum HttpMethod {
    GET, POST, PUT
}
