/*
 * Static helpers for HTTP I/O: null-tolerant close and disconnect, and UTF-8 conversion between
 * streams and strings. Neither the read nor the write helper closes the stream it is given; the
 * caller releases it, for example with closeQuietly.
 */
package app.media2;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

public class StreamUtils {
	/**
	 * An IOException from close is swallowed.
	 */
	public static final void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
            }

        }
	}

    public static final void disconnectQuietly(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public static final String readStreamAsString(InputStream stream) throws IOException {
        StringBuilder sb = new StringBuilder();

        // Reads in 1024-char chunks until end of stream, blocking until the stream ends.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        final char[] buf = new char[1024];
        int len;

        while ((len = reader.read(buf)) != -1) {
            sb = sb.append(buf, 0, len);
        }

        return sb.toString();
    }

    public static final void writeStringToStream(String str, OutputStream out) throws IOException {
        // Only flushed, not closed, so the underlying stream stays open.
        final OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        writer.write(str);
        writer.flush();
    }
}
