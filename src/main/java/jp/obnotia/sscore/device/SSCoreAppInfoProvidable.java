/*
 * Base for app info sources. Subclasses implement the listener form of provideAppInfo. The
 * no-argument form adapts it to a Future by passing a CompletableFuture's complete method as the
 * listener. The Future completes only when the subclass invokes that listener, with a Result
 * holding either an SSCoreAppInfo or an AppInfoException.
 */
package jp.obnotia.sscore.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import jp.obnotia.sscore.type.Result;

public abstract class SSCoreAppInfoProvidable {
    /**
     * API 24 以上でのみ利用できます。
     */
    @RequiresApi(api = 24)
    @NonNull public Future<Result> provideAppInfo() {
        final CompletableFuture<Result> appInfoFuture = new CompletableFuture<>();

        // Only the first Result passed to complete is kept; any later callback leaves the Future
        // unchanged.
        provideAppInfo(appInfoFuture::complete);
        return appInfoFuture;
    }

    public interface OnAppInfoProvidedListener {
        /**
         * アプリ情報を非同期で受け渡すリスナーです。
         *
         * @param result 取得した {@link SSCoreAppInfo} のインスタンスを含みます。
         * エラーに遭遇した場合は {@link Result} のインスタンスには {@link AppInfoException} が含められます。
         */
        void onAppInfoProvided(@NonNull Result result);
    }

    public abstract void provideAppInfo(@Nullable OnAppInfoProvidedListener listener);

    public static final class AppInfoException extends Exception {

        public AppInfoException(@NonNull String errorMessage) {
            super(errorMessage);
        }
    }
}
