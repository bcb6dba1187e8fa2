/*
 * Request option, read by HttpClientHelper, that says whether the body is sent as multipart. It is
 * false until setMultipart(true) is called.
 */
package e.app.common.net.request;

/**
 * What every request of {@link app.common.core.http.HttpClientHelper} holds besides its fields:
 * whether its body is sent as multipart.
 */
public class RequestParams {
    private boolean multipart;

    public boolean isMultipart() {
        return multipart;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }
}
