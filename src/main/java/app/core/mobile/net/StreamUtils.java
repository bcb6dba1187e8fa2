/*
 * Reads a stream to its end, either to hash it with CRC-32 or to decode it as UTF-8 text; neither
 * helper closes the stream, so the caller must.
 */
package app.core.mobile.net;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.apache.commons.io.IOUtils;

/** Reads streams for the upload requests. */
public class StreamUtils {

    /** The CRC-32 of everything left in the stream, in hex; the cloud disk keys stored files by it. */
    public static String getCrc(InputStream in) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            crc.update(buffer, 0, read);
        }
        // Long.toHexString gives lowercase hex without leading zeros, so a checksum of 0x00ab12cd
        // comes out as "ab12cd".
        return Long.toHexString(crc.getValue());
    }

    /** Everything left in the stream as UTF-8 text. */
    public static String readToString(InputStream in) throws IOException {
        return IOUtils.toString(in, StandardCharsets.UTF_8);
    }
}
