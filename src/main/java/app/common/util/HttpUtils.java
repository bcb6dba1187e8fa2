/*
 * Sends GET, POST, PUT and multipart requests over HttpURLConnection. It either returns the body
 * as UTF-8 text or hands the raw answer to a handler. Every request starts in open(), which
 * rewrites the address with ApiUrls.forServer and sets the timeouts and user agent; text() then
 * writes any body and reads the answer. The methods that return text swallow IOException and
 * return null, and text() also returns null for any status outside 2xx. A null result therefore
 * covers both a network failure and a server error.
 */
package app.common.util;

import android.net.Uri;
import android.os.Environment;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import app.net.ApiUrls;

/**
 * Plain HTTP requests of the app over HttpURLConnection. Every address goes through
 * {@link ApiUrls#forServer}, so the server setting covers these requests too.
 */
public class HttpUtils {

    /**
     * Sent on every connection made by open() and on every request passed to prepareRequest.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) ElnorenMobile";

    /**
     * Used for both the connect and read timeouts, in milliseconds. requestEntity takes its own
     * value instead.
     */
    private static final int TIMEOUT = 30000;

    /** Handles the answer of {@link #requestEntity}: status is 1 for a 2xx answer, else 0. */
    public interface HttpEntityHandler<T> {
        /**
         * status is a flag, not the HTTP code: 200 or 204 give 1, while 301 or 404 give 0. The
         * entity holds the body bytes even for errors.
         */
        T handle(int status, HttpEntity entity);
    }

    /** GETs url and returns the body as text, or null when the request fails. */
    public static String get(String url) {
        try {
            // With no body, the connection keeps its default method, GET.
            return text(open(url, TIMEOUT), null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** POSTs the pairs as a form and returns the body as text, or null when the request fails. */
    public static String post(String url, List<NameValuePair> params) {
        try {
            // UrlEncodedFormEntity carries a form-urlencoded Content-Type, which text() copies
            // onto the connection. Its constructor's UnsupportedEncodingException is an
            // IOException, so the catch below handles it.
            return post(url, new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** POSTs entity (a form or a multipart body) and returns the body as text, or null when the request fails. */
    public static String post(String url, HttpEntity entity) {
        try {
            // Because a body is given, text() switches the method from GET to POST.
            return text(open(url, TIMEOUT), entity);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** PUTs entity and returns the body as text, or null when the request fails. */
    public static String put(String url, HttpEntity entity) {
        try {
            HttpURLConnection connection = open(url, TIMEOUT);
            // Set before text(), so the method is no longer GET and stays PUT when the body is
            // written.
            connection.setRequestMethod("PUT");
            return text(connection, entity);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** POSTs the fields and files as a multipart form and returns the body as text, or null when the request fails. */
    public static String upload(String url, Map<String, String> fields, Map<String, File> files) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // A null value is sent as an empty text part rather than being skipped.
            builder.addTextBody(field.getKey(), field.getValue() == null ? "" : field.getValue(),
                    ContentType.create("text/plain", StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            // File parts carry the file's name and a generic binary content type. The file is read
            // when the entity is written.
            builder.addBinaryBody(file.getKey(), file.getValue());
        }
        // The built entity has a multipart Content-Type with its boundary, which text() copies
        // onto the connection.
        return post(url, builder.build());
    }

    /** GETs url, or POSTs to it when post is true, and hands the answer to handler. */
    public static <T> T requestEntity(String url, boolean post, int timeout, HttpEntityHandler<T> handler) throws IOException {
        // Unlike the other request methods, this one lets failures reach the caller as
        // IOException.
        HttpURLConnection connection = open(url, timeout);
        if (post) {
            connection.setRequestMethod("POST");
        }
        // getResponseCode sends the request. A POST here writes no body, so the request goes out
        // empty.
        int code = connection.getResponseCode();
        // For codes of 400 and up the body is on the error stream. That stream may be null when
        // there is no body, so an empty array is used then.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayEntity entity = new ByteArrayEntity(in == null ? new byte[0] : read(in));
        // Keeps the server's Content-Type, which may be null, so the handler can tell how to read
        // the bytes.
        entity.setContentType(connection.getContentType());
        // The body is already in memory, so the connection is released before the handler runs.
        connection.disconnect();
        // Integer division keeps the hundreds digit: 201 / 100 is 2 and gives 1, while 304 / 100
        // is 3 and gives 0.
        return handler.handle(code / 100 == 2 ? 1 : 0, entity);
    }

    /** Saves the file at url in the Download folder under the last part of its path. */
    public static File download(String url) {
        // The name is the last path segment, with any folder part removed by File.getName. An
        // address ending in /files/report.pdf?x=1 is saved as report.pdf in the public Download
        // folder.
        return download(url, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                new File(Uri.parse(url).getLastPathSegment()).getName()));
    }

    /** Saves the file at url as file; null when it could not be fetched. */
    public static File download(String url, File file) {
        try {
            HttpURLConnection connection = open(url, TIMEOUT);
            // Creates the target folder before the file is opened for writing.
            file.getParentFile().mkdirs();
            // The input stream is opened before the file. If getInputStream throws for an error
            // status, the file is never created.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                // The whole body is buffered in memory before it is written to the file.
                out.write(read(in));
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The value of the query parameter name in url, or null. */
    public static String getUrlParam(String url, String name) {
        // getQueryParameter decodes the value, so the result is already URL-decoded. A missing
        // parameter gives null.
        return url == null ? null : Uri.parse(url).getQueryParameter(name);
    }

    /** Sets the app's user agent on a request built elsewhere and sends it where the server setting says. */
    public static void prepareRequest(HttpRequestBase request) {
        // Replaces the request's existing URI with its forServer rewrite, so this must run after
        // the request's address is set.
        request.setURI(URI.create(ApiUrls.forServer(request.getURI().toString())));
        request.setHeader("User-Agent", USER_AGENT);
    }

    private static HttpURLConnection open(String url, int timeout) throws IOException {
        // forServer is applied here, so callers pass the address as written and the server setting
        // decides where it goes.
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiUrls.forServer(url)).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        return connection;
    }

    /**
     * Writes body when it is given, then returns a 2xx answer as UTF-8 text; any other status
     * gives null. The finally block disconnects in every case, so each connection serves exactly
     * one request.
     */
    private static String text(HttpURLConnection connection, HttpEntity body) throws IOException {
        try {
            if (body != null) {
                // A body needs a method that sends one. GET becomes POST, while a method set
                // earlier, such as PUT, is kept.
                if ("GET".equals(connection.getRequestMethod())) {
                    connection.setRequestMethod("POST");
                }
                // Must be set before getOutputStream, which otherwise refuses to open.
                connection.setDoOutput(true);
                if (body.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", body.getContentType().getValue());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    // Closing the stream through try-with-resources finishes the upload before the
                    // response is read.
                    body.writeTo(out);
                }
            }
            // Any status outside 2xx, for example 404 or 500, gives null without the body being
            // read.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // Always decodes the body as UTF-8, whatever charset the answer's Content-Type
                // names.
                return new String(read(in), "UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads 8 KB chunks until read returns -1 at the end of the stream. Closing the stream is
        // left to the caller.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
