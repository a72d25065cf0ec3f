/*
 * Base for device info sources. Subclasses implement the listener form of provideDevice. The
 * no-argument form wraps it in a Future by handing over a CompletableFuture's complete method as
 * the listener. The Future completes with the first Result the subclass delivers, holding an
 * SSCoreDevice or a DeviceException.
 */
package jp.obnotia.sscore.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import jp.obnotia.sscore.type.Result;

public abstract class SSCoreDeviceProvidable {
    /**
     * API 24 以上でのみ利用できます。
     */
    @RequiresApi(api = 24)
    @NonNull public Future<Result> provideDevice() {
        final CompletableFuture<Result> deviceFuture = new CompletableFuture<>();
        provideDevice(deviceFuture::complete);

        return deviceFuture;
    }

    public interface OnDeviceProvidedListener {
        /**
         * デバイス情報を非同期で受け渡すリスナーです。
         *
         * @param result 取得した {@link SSCoreDevice} のインスタンスを含みます。
         * エラーに遭遇した場合は {@link Result} のインスタンスには {@link DeviceException} が含められます。
         */
        void onDeviceProvided(@NonNull Result result);
    }

    public abstract void provideDevice(@Nullable OnDeviceProvidedListener listener);

    /**
     * Checked exception that a failure Result carries, holding only a message.
     */
    public static final class DeviceException extends Exception {

        public DeviceException(@NonNull String errorMessage) {
            super(errorMessage);
        }
    }
}
