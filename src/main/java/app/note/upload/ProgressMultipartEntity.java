/*
 * Wraps the output stream during writeTo, so every byte MultipartEntity writes is counted and
 * reported as a running total.
 */
package app.note.upload;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart body that tells its listener how many bytes were written so far.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    public interface ProgressListener {
        void transferred(long transferred);
    }

    private final ProgressListener listener;

    public ProgressMultipartEntity(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A new wrapper is made for each writeTo call, so writing the same entity again starts
        // counting from zero.
        super.writeTo(new FilterOutputStream(out) {
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Passing the whole chunk through, rather than FilterOutputStream's default of one
                // byte at a time, keeps the write fast; the listener runs on the writing thread
                // after each chunk.
                out.write(b, off, len);
                transferred += len;
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                listener.transferred(++transferred);
            }
        });
    }
}
