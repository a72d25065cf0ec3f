/*
 * Small I/O helpers: close and disconnect calls that accept null and swallow errors, and UTF-8
 * conversion between streams and strings. The read and write methods leave the stream passed in
 * open, so the caller still owns it and must close it, for example with closeQuietly.
 */
package com.draratro.tvsideview.common.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;

public class StreamUtils {

    public static final void closeQuietly(Closeable object) {
        if (object != null) {
            try {
                object.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static final void disconnectQuietly(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Reads 1024-char chunks until end of stream and decodes them as UTF-8; the reader is not
     * closed, so in remains open.
     */
    public static final String readStreamToString(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        char[] buffer = new char[1024];
        int numRead;
        while ((numRead = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, numRead);
        }
        return sb.toString();
    }

    public static final void writeStringToStream(String content, OutputStream out) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        writer.write(content);
        // The writer is not closed, so this flush is what moves the buffered text into out;
        // without it the text could stay in the writer's buffer.
        writer.flush();
    }
}
