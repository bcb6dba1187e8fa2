/*
 * Streams a file into an OkHttp request body in reads of up to 8192 bytes. After each read it
 * reports the running byte count to an optional listener. The total it reports is the file's
 * length from contentLength.
 */
package app.core.mobile.net.request;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/** A file as a request body that tells its listener how much of it has been written. */
public class ProgressRequestBody extends RequestBody {
    private final File file;
    private final ProgressListener listener;

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long current = 0;
        try (Source source = Okio.source(file)) {
            long read;
            // Each chunk is flushed before it is reported, so the count follows bytes pushed out
            // of the sink rather than bytes only buffered. A 20000-byte file read in full chunks
            // reports 8192, then 16384, then 20000 with done true.
            while ((read = source.read(sink.buffer(), 8192)) != -1) {
                sink.flush();
                current += read;
                if (listener != null) {
                    listener.onProgress(current, total, current == total);
                }
            }
        }
    }
}
