package com.draratro.image;

import android.graphics.Bitmap;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Encapsulates methods used to execute a specific type of URI request.
 *
 */
public abstract class UriImageRequestStrategy {

    /** Default socket connection timeout */
    public static final int CONNECTION_TIMEOUT = 10 * 1000;

    /** Default socket timeout */
    public static final int SOCKET_TIMEOUT = 30 * 1000;

    /**
     * Cancellation state and the URI are always read from this request.
     */
    private final UriImageRequest mRequest;

    /**
     * Construct a {@link UriImageRequestStrategy}.
     *
     */
    public UriImageRequestStrategy(UriImageRequest request) {
        mRequest = request;
    }

    // ==========================================================
    // Interfaces, internal classes
    // ==========================================================

    /**
     * Input stream whose skip reads single bytes when the underlying stream skips none,
     * and which closes itself when the strategy is cancelled.
     *
     */
    static class FlushedInputStream
        extends FilterInputStream {

        private final UriImageRequestStrategy strategy;

        /**
         * @param inputStream
         */
        public FlushedInputStream(UriImageRequestStrategy strategy, InputStream inputStream) {
            super(inputStream);
            this.strategy = strategy;
        }

        @Override
        public long skip(long byteCount)
            throws IOException {
            // The loop runs until byteCount bytes are skipped, end of stream is reached, or the
            // request is cancelled.
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < byteCount) {
                // On cancel, the stream is closed and 0 is reported, even if some bytes were
                // already skipped.
                if (strategy.isCancelled()) {
                    close();
                    totalBytesSkipped = 0L;
                    break;
                }

                // skip may return 0 before end of stream. Reading one byte then tells a stall
                // apart from end of stream.
                long bytesSkipped = in.skip(byteCount - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int uByte = read();
                    if (uByte < 0) {
                        break; // we reached EOF
                    }
                    else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            // At end of stream this can be less than byteCount.
            return totalBytesSkipped;
        }
    }

    /**
     * Execute the strategy, returning the result as a bitmap.
     *
     * @return bitmap from remote source or null
     */
    public abstract Bitmap execute();

    // ==========================================================
    // Getters, setters
    // ==========================================================

    /**
     * @return response headers from a successful strategy or null if unsuccessul/null
     */
    HashMap<String, String> responseHeaders() {
        // may be implemented by sub classes
        return null;
    }

    public boolean isCancelled() {
        return mRequest.isCancelled();
    }

    // ==========================================================
    // Methods
    // ==========================================================

    /** @return the request executed by this strategy */
    protected UriImageRequest request() {
        return mRequest;
    }

    /**
     * The URI is read on each call, so a change made with uri(String) after construction is seen.
     */
    protected String uri() {
        return mRequest.uri();
    }

}
