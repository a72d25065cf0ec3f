/*
 * Holds an HTTP response as a status code, a header map and an optional body that is read fully
 * into a byte array at construction, so the source stream is consumed once and not kept. The
 * stream constructor passes the body through bufferStream and then readBytes, while the test
 * constructor encodes a string as UTF-8. Each read method unwraps the stored bytes and either
 * copies them or decodes them into a String or a JSONObject. Each returns an empty Optional when
 * the body is absent or decoding fails, so callers can read the body repeatedly and in any order.
 */
package jp.obnotia.sscore.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import jp.obnotia.sscore.type.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public final class SSCoreHttpResponse {

    public final int statusCode;

    @NonNull
    public final Map headers;

    /**
     * Present only when a body was given; holds the raw bytes, which readData copies before
     * handing them out.
     */
    public final Optional body;

    public SSCoreHttpResponse(final int statusCode,
                       @NonNull final Map headers,
                       @Nullable final InputStream body) throws IOException {

        this.statusCode = statusCode;
        this.headers = headers;

        // A null stream gives an empty body rather than a zero-length array, so readString and
        // readJson return empty instead of an empty string.
        if (body != null) {
            final ByteArrayInputStream bais = bufferStream(body);
            this.body = Optional.of(readBytes(bais));
        } else {
            this.body = Optional.empty();
        }
    }

    public static ByteArrayInputStream bufferStream(InputStream stream) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final byte[] buf = new byte[1024];
        int count;
        // read returns -1 only at end of stream, and a return of 0 just loops again; the source
        // stream is not closed here.
        while ((count = stream.read(buf)) > -1) {
            bos.write(buf, 0, count);
        }
        bos.flush();
        return new ByteArrayInputStream(bos.toByteArray());
    }

    @VisibleForTesting
    public SSCoreHttpResponse(final int statusCode,
                       @NonNull final Map headers,
                       @NonNull final String body) {

        this.statusCode = statusCode;
        this.headers = headers;
        this.body = Optional.of(body.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] readBytes(final ByteArrayInputStream inputStream) throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final byte[] buf = new byte[1024];
        int count;
        while ((count = inputStream.read(buf)) > -1) {
            outputStream.write(buf, 0, count);
        }
        outputStream.flush();

        inputStream.close();

        return outputStream.toByteArray();
    }

    @NonNull
    public Optional readData() {
        try {
            final byte[] data = (byte[]) body.unwrap();
            // Returning a copy means callers who change the returned array cannot alter the stored
            // body.
            return Optional.of(Arrays.copyOf(data, data.length));
        } catch (final Optional.NotPresentException ignored) {
            return Optional.empty();
        }
    }

    @NonNull
    public Optional readJson() {
        try {
            final byte[] body = (byte[]) this.body.unwrap();
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(body);
            final InputStreamReader reader = new InputStreamReader(inputStream);
            final StringBuilder builder = new StringBuilder();
            final char[] buf = new char[1024];
            int count;
            while ((count = reader.read(buf)) >= 0) {
                builder.append(buf, 0, count);
            }
            inputStream.close();
            final String json = builder.toString();
            // Text that is not a JSON object, such as an array or an empty body, throws
            // JSONException and ends up as an empty Optional.
            return Optional.of(new JSONObject(json));
        } catch (final Optional.NotPresentException | JSONException | IOException ignored) {
            return Optional.empty();
        }
    }

    @NonNull
    public Optional readString() {
        try {
            final byte[] body = (byte[]) this.body.unwrap();
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(body);
            final InputStreamReader reader = new InputStreamReader(inputStream);
            final StringBuilder builder = new StringBuilder();
            final char[] buf = new char[1024];
            int count;
            while ((count = reader.read(buf)) >= 0) {
                builder.append(buf, 0, count);
            }
            inputStream.close();
            return Optional.of(builder.toString());
        } catch (final Optional.NotPresentException | IOException ignored) {
            return Optional.empty();
        }
    }
}
