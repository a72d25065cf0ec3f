/*
 * Answers, synchronously through ConnectivityManager, whether the device has a connected network
 * and whether that network uses Wi-Fi. NetworkConnectivity does the work against a context wrapped
 * in the library's Optional. Reachability keeps the application context and delegates to its own
 * NetworkConnectivity. getInstance lazily creates one shared NetworkConnectivity behind the
 * Reachable interface. Failures are logged and reported as UNAVAILABLE or false, never thrown.
 */
package jp.obnotia.sscore.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.logger.SSCoreLogger;
import jp.obnotia.sscore.type.Optional;

/**
 * 本クラスは他の Provider の API 設計と異なり非同期関数として実装されていません。
 */
public final class SSCoreReachability {
    @Deprecated
    public interface Reachable {
        @NonNull Connection getConnection(@NonNull Optional context);
        boolean isReachable(@NonNull Optional context);
    }

    /**
     * OS のバージョンに依らずこちらを利用します
     */
    public static final class NetworkConnectivity implements Reachable {
        public NetworkConnectivity() {
        }

        public NetworkConnectivity(int unused) {
            this();
        }

        /**
         * Reachability is checked first, so a disconnected or unknown network returns UNAVAILABLE
         * without reading capabilities. Otherwise a Wi-Fi transport gives WIFI, and any other
         * transport, ethernet included, is reported as CELLULAR.
         */
        @NonNull @Override public Connection getConnection(@NonNull Optional context) {
            if (isReachable(context) == false) {
                return Connection.UNAVAILABLE;
            }
            try {
                final Context appContext = (Context)context.unwrap();
                final ConnectivityManager connectivityManager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkCapabilities capabilities = (NetworkCapabilities)Optional.of(connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())).unwrap();

                // Wi-Fi 以外の接続はセルラーとして扱います
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return Connection.WIFI;
                } else {
                    return  Connection.CELLULAR;
                }
            } catch (Exception exception) {
                // Any exception while resolving the context, service, active network or
                // capabilities is logged and treated as no connection.
                SSCoreLogger.DEFAULT.error("Failed to get network connection type.", exception);
                return Connection.UNAVAILABLE;
            }
        }

        @Override public boolean isReachable(@NonNull Optional context) {
            try {
                final Context appContext = (Context)context.unwrap();
                final ConnectivityManager connectivityManager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo info = (NetworkInfo)Optional.of(connectivityManager.getActiveNetworkInfo()).unwrap();

                // The answer is isConnected on the active NetworkInfo. A missing network-state
                // permission raises a SecurityException, which the catch below turns into false.
                return info.isConnected();
            } catch (Exception exception) {
                SSCoreLogger.DEFAULT.error("Failed to check network connection.", exception);
                return false;
            }
        }
    }

    public static final class Reachability implements Reachable2 {
        /**
         * Uses the one-argument constructor, which only delegates to the no-argument one, so the 0
         * has no effect.
         */
        public final NetworkConnectivity connectivity = new NetworkConnectivity(0);
        public final Context appContext;

        public Reachability(@NonNull Context context) {
            // Keeps the application context rather than the one passed in, so holding this object
            // does not keep an activity alive.
            appContext = context.getApplicationContext();
        }

        /**
         * 現在のネットワーク接続形態を取得します。ネットワーク接続がない場合、何らかの例外が発生した場合は UNAVAILABLE を返します。
         */
        @Override
        public @NonNull Connection getConnection() {
            return connectivity.getConnection(Optional.of(appContext));
        }

        /**
         * 現在のネットワーク接続状態が、インターネット接続可能か否か判定します。何らかの例外が発生した場合は false を返します。
         */
        @Override
        public boolean isReachable() {
            return connectivity.isReachable(Optional.of(appContext));
        }
    }

    public interface Reachable2 {
        @NonNull Connection getConnection();
        boolean isReachable();
    }

    public enum Connection {
        /**
         * この値を取得した場合、以下をご確認ください。
         * - 端末がネットワーク接続されておらず、オフライン状態
         * - アプリケーションが適切なネットワーク接続権限を得ていない
         */
        UNAVAILABLE,
        /**
         * デバイスは Wi-Fi ネットワークに接続されています。
         */
        WIFI,
        /**
         * デバイスは Wi-Fi 以外のネットワークを介してインターネットに接続されています。
         */
        CELLULAR,
    }

    /**
     * Filled by getInstance on first use. It is public and not final, so code can also assign it
     * directly, and getInstance then returns that value.
     */
    public static Reachable instance;

    /**
     * 共有の {@link NetworkConnectivity} インスタンスを返します。初回呼び出し時に生成されます。
     */
    @Deprecated
    public synchronized static @NonNull Reachable getInstance() {
        // The method is synchronized, so concurrent first calls create only one
        // NetworkConnectivity.
        if (SSCoreReachability.instance == null) {
            SSCoreReachability.instance = new SSCoreReachability.NetworkConnectivity();
        }
        return SSCoreReachability.instance;
    }
}
