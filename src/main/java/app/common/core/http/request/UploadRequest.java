package app.common.core.http.request;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The address and form fields of a request of {@link app.common.core.http.HttpClientHelper}.
 */
public class UploadRequest {
    private final String url;
    private final List<NameValuePair> parameters = new ArrayList<>();

    public UploadRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public List<NameValuePair> getParameters() {
        return parameters;
    }

    public void addParameter(String name, String value) {
        parameters.add(new BasicNameValuePair(name, value));
    }
}
