/*
 * Builds a device snapshot on the main looper from several sources: connection type from the
 * shared reachability instance, locale and time zone from JVM defaults, screen metrics and
 * orientation from resources, SIM and network carrier data from TelephonyManager, and model, OS
 * and ABI data from Build. The SSCoreDevice goes to the listener as a success Result. An empty
 * context Optional gives a DeviceException failure instead.
 */
package jp.obnotia.sscore.device;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import jp.obnotia.sscore.type.Optional;
import jp.obnotia.sscore.type.Result;

public final class SSCoreDeviceProvider extends SSCoreDeviceProvidable {
    public final Optional context;

    /**
     * コンストラクターです。
     *
     * @param context 動作中のアプリケーションコンテキストが提供されます。
     */
    public SSCoreDeviceProvider(@NonNull Context context) {
        this.context = Optional.of(context);
    }

    @Override
    public void provideDevice(@Nullable OnDeviceProvidedListener listener) {
        // デバイス情報はメインスレッドで取得して受け渡します
        final Handler handler = new Handler(Looper.getMainLooper());
        // provideDevice returns before any data is read. The listener, and any Future from the
        // base class, completes later on the main thread, so the main thread must not block
        // waiting on it.
        handler.post(() -> deliverDevice(listener));
    }

    private void deliverDevice(OnDeviceProvidedListener listener) {
        final Result result;

        if (context.isEmpty()) {
            if (listener == null) {
                return;
            }

            result = Result.failure(new DeviceException("The Device instance isn't created because the context is null."));
        } else {
            final Context appContext = (Context) context.forced();

            // Provide connection type

            final SSCoreReachability.Connection connection = SSCoreReachability.getInstance().getConnection(context);
            final String networkType;

            // The connection comes from the shared Reachable created by getInstance, which
            // receives the stored context Optional. WIFI maps to "wifi", CELLULAR maps to
            // "carrier", and UNAVAILABLE or any other value maps to an empty string.
            switch (connection) {
                case UNAVAILABLE: networkType = ""; break;
                case CELLULAR: networkType = "carrier"; break;
                case WIFI: networkType = "wifi"; break;
                default: networkType = "";
            }

            // Provide language code and locale info

            final String language = Locale.getDefault().getLanguage();
            // language and locale both come from the JVM default Locale: the bare code such as
            // "ja", and the full form such as "ja_JP".
            final String locale = Locale.getDefault().toString();
            final String timeZone = (String) Optional.of(TimeZone.getDefault().getID()).orElse("");

            // Provide screen size, density info

            final Resources resources = appContext.getResources();
            final DisplayMetrics metrics = resources.getDisplayMetrics();
            // Adding 0.5 before the int cast rounds to the nearest dp. For example, 1080 px at
            // density 2.75 gives 392.73 + 0.5 = 393.23, stored as 393.
            final int screenWidthInDp = (int) (metrics.widthPixels / metrics.density + 0.5f);
            final int screenHeightInDp = (int) (metrics.heightPixels / metrics.density + 0.5f);

            // Provide carrier info

            final TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            final String carrierNumber;
            final String carrierNumberString = telephonyManager.getSimOperator();

            // getSimOperator returns MCC and MNC run together as digits. An empty result leaves
            // carrierNumber empty.
            if (carrierNumberString.isEmpty()) {
                carrierNumber = "";
            } else {
                // MCC と MNC の間にハイフンを挟みます
                final StringBuilder builder = new StringBuilder();
                builder.append(carrierNumberString);
                // The MCC is three digits, so the hyphen goes at index 3: "12345" becomes
                // "123-45".
                builder.insert(3, "-");
                carrierNumber = builder.toString();
            }

            // Provide architecture info

            String architecture;
            int bitness;

            final String[] supportedAbis = Build.SUPPORTED_ABIS;
            // The first entry of SUPPORTED_ABIS is the preferred ABI. CPU_ABI is used only when
            // that array is null or empty.
            if (supportedAbis != null && supportedAbis.length > 0) {
                architecture = supportedAbis[0];
            } else {
                architecture = Build.CPU_ABI;
            }

            final String[] bit64Abis = Build.SUPPORTED_64_BIT_ABIS;
            // For example, "arm64-v8a" listed in SUPPORTED_64_BIT_ABIS gives 64, while
            // "armeabi-v7a" gives 32.
            if (Arrays.asList(bit64Abis).contains(architecture)) {
                bitness = 64;
            } else {
                bitness = 32;
            }

            // Compose device info

            final SSCoreDevice device = new SSCoreDevice(networkType,
                                                         language,
                                                         locale,
                                                         timeZone,
                                                         screenWidthInDp,
                                                         screenHeightInDp,
                                                         metrics.widthPixels,
                                                         metrics.heightPixels,
                                                         metrics.density,
                                                         SSCoreDevice.Orientation.newInstance(resources.getConfiguration().orientation),
                                                         (String) Optional.of(Build.MODEL).orElse(""),
                                                         (String) Optional.of(Build.MANUFACTURER).orElse(""),
                                                         (String) Optional.of(Build.BRAND).orElse(""),
                                                         "Android",
                                                         (String) Optional.of(Build.VERSION.RELEASE).orElse(""),
                                                         Build.VERSION.SDK_INT,
                                                         carrierNumber,
                                                         (String) Optional.of(telephonyManager.getNetworkOperatorName()).orElse(""),
                                                         (String) Optional.of(telephonyManager.getNetworkCountryIso()).orElse(""),
                                                         (String) Optional.of(architecture).orElse(""),
                                                         bitness);
            // All data is gathered before this check, so with a null listener the snapshot is
            // built and then discarded without a callback.
            if (listener == null)
                return;
            result = Result.success(device);
        }
        listener.onDeviceProvided(result);
    }
}
