package jp.obnotia.sscore.http;

import androidx.annotation.NonNull;

/**
 * Entry point of the HTTP part: hands out the default client ({@link HttpClient} is package
 * private).
 */
public final class SSCoreHttp {
    private SSCoreHttp() {
    }

    @NonNull
    public static SSCoreHttpClient newClient() {
        return new HttpClient();
    }
}
