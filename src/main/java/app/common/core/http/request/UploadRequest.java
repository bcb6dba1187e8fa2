/*
 * Collects a request's address, query fields, form fields, files and raw body for
 * HttpClientHelper, which reads them through the getters. getUrl joins the address with the query
 * fields. The body-parameter methods sort each value into a form field, a file or the body, by the
 * name and type given.
 */
package app.common.core.http.request;

import e.app.common.net.request.RequestParams;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The address and form fields of a request of {@link app.common.core.http.HttpClientHelper}.
 */
public class UploadRequest extends RequestParams {
    private final String url;
    private final List<NameValuePair> parameters = new ArrayList<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private String body;

    public UploadRequest(String url) {
        this.url = url;
    }

    private final List<NameValuePair> query = new ArrayList<>();

    /** The address, with the query fields added. */
    public String getUrl() {
        // The address "/list?x=1" with the query field a=2 gives "/list?x=1&a=2"; the address
        // "/list" alone would get "?" instead of "&".
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(query, "UTF-8");
    }

    /** Adds a field to the query of the address. */
    public void addQueryStringParameter(String name, String value) {
        query.add(new BasicNameValuePair(name, value));
    }

    /** Adds a form field whose value is sent as its text. */
    public void addBodyParameter(String name, Object value) {
        // A null value becomes the text "null"; the String overload then decides between a form
        // field and the body.
        addBodyParameter(name, String.valueOf(value));
    }

    public List<NameValuePair> getParameters() {
        return parameters;
    }

    public void addParameter(String name, String value) {
        parameters.add(new BasicNameValuePair(name, value));
    }

    /** Adds a form field; without a name, value is the whole body of the request. */
    public void addBodyParameter(String name, String value) {
        // A null name makes the value replace the whole body, which HttpClientHelper.request sends
        // as JSON.
        if (name == null) {
            body = value;
        } else {
            addParameter(name, value);
        }
    }

    /** Adds a file, sent in a multipart body. */
    public void addBodyParameter(String name, File file) {
        // Files keep the order they were added in; a second file under the same name replaces the
        // first.
        files.put(name, file);
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public String getBody() {
        return body;
    }
}
