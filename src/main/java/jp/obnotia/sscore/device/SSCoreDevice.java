/*
 * Immutable snapshot of network, locale, screen, hardware, OS and carrier properties, built by the
 * device provider and delivered inside a Result. Every field is set once in the constructor. The
 * nested Orientation type turns an Android configuration orientation code into a label, wrapped in
 * the library's Optional, so codes other than portrait and landscape give an empty value. toString
 * lists every field on its own line for logging.
 */
package jp.obnotia.sscore.device;

import android.content.res.Configuration;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.type.Optional;

public final class SSCoreDevice {
    // インターネットへの接続形態を表す文字列です。
    @NonNull public final String networkType;
    // お客様のデバイスで設定されている言語における ISO 639-1 言語コードです。
    @NonNull public final String language;
    // お客様のデバイスで設定されているロケールを表す文字列です。
    @NonNull public final String locale;
    // お客様のデバイスで設定されている地域におけるタイムゾーンを表す文字列です。
    @NonNull public final String timeZone;
    // お客様のデバイスの画面の幅 (dp) です。
    public final int screenWidthInDp;
    // お客様のデバイスの画面の高さ (dp) です。
    public final int screenHeightInDp;
    // お客様のデバイスの画面の幅 (ピクセル) です。
    public final int screenWidthInPixels;
    // お客様のデバイスの画面の高さ (ピクセル) です。
    public final int screenHeightInPixels;
    // お客様のデバイスで設定されている画面密度です。
    public final float density;
    // お客様のデバイスで設定されている画面の向きです。
    @NonNull public final Optional orientation;
    // お客様のデバイスモデル名です。
    @NonNull public final String modelName;
    // デバイスを製造したメーカーです。
    @NonNull public final String manufacturer;
    // デバイスのブランド (通信事業者等によるブランド名変更前のデバイス名)
    @NonNull public final String brand;
    // デバイスの OS です。
    @NonNull public final String os;
    // デバイスの OS バージョンです。
    @NonNull public final String osVersion;
    // デバイスの API レベルです。
    public final int apiLevel;
    // お客様のデバイスに設定されている SIM の MCC-MNC コードです。
    @NonNull public final String carrierNumber;
    // 接続中のネットワークの通信事業者名です。
    @NonNull public final String carrierName;
    // 接続中のネットワークの ISO Country Code です。
    @NonNull public final String isoCountryCode;
    // デバイスのアーキテクチャです。
    @NonNull public final String architecture;
    // デバイスのシステムビット幅 (32 もしくは 64) です。
    public final int bitness;

    /**
     * コンストラクタ
     */
    public SSCoreDevice(@NonNull String networkType,
                        @NonNull String language,
                        @NonNull String locale,
                        @NonNull String timeZone,
                        int screenWidthInDp,
                        int screenHeightInDp,
                        int screenWidthInPixels,
                        int screenHeightInPixels,
                        float density,
                        @NonNull Optional orientation,
                        @NonNull String modelName,
                        @NonNull String manufacturer,
                        @NonNull String brand,
                        @NonNull String os,
                        @NonNull String osVersion,
                        int apiLevel,
                        @NonNull String carrierNumber,
                        @NonNull String carrierName,
                        @NonNull String isoCountryCode,
                        @NonNull String architecture,
                        int bitness) {
        // Arguments are stored as given, with no checks. The provider passes "wifi", "carrier" or
        // an empty string as networkType.
        this.networkType = networkType;
        this.language = language;
        // locale is in Locale.toString form, such as "ja_JP", while language holds only the code,
        // such as "ja".
        this.locale = locale;
        this.timeZone = timeZone;
        // The provider derives the dp sizes by dividing pixels by density and rounding to the
        // nearest whole number, so they can differ from the pixel fields by that rounding.
        this.screenWidthInDp = screenWidthInDp;
        this.screenHeightInDp = screenHeightInDp;
        this.screenWidthInPixels = screenWidthInPixels;
        this.screenHeightInPixels = screenHeightInPixels;
        this.density = density;
        // Holds an Orientation only for portrait or landscape; it is empty for any other
        // configuration value.
        this.orientation = orientation;
        this.modelName = modelName;
        this.manufacturer = manufacturer;
        this.brand = brand;
        this.os = os;
        this.osVersion = osVersion;
        this.apiLevel = apiLevel;
        // MCC and MNC joined by a hyphen, such as "123-45", or an empty string when the SIM
        // operator is unknown.
        this.carrierNumber = carrierNumber;
        this.carrierName = carrierName;
        this.isoCountryCode = isoCountryCode;
        this.architecture = architecture;
        // 64 only when the chosen architecture is listed among the device's 64-bit ABIs; 32 in
        // every other case.
        this.bitness = bitness;
    }

    @NonNull
    @Override
    public String toString() {
        // orientation is concatenated as the Optional itself, so its text here depends on that
        // type's toString rather than on the bare label.
        return "SSCoreDevice {\n" +
                "networkType: " + networkType + ",\n" +
                "language: " + language + ",\n" +
                "locale: " + locale + ",\n" +
                "timeZone: " + timeZone + ",\n" +
                "screenWidthInDp: " + screenWidthInDp + ",\n" +
                "screenHeightInDp: " + screenHeightInDp + ",\n" +
                "screenWidthInPixels: " + screenWidthInPixels + ",\n" +
                "screenHeightInPixels: " + screenHeightInPixels + ",\n" +
                "density: " + density + ",\n" +
                "orientation: " + orientation + ",\n" +
                "modelName: " + modelName + ",\n" +
                "manufacturer: " + manufacturer + ",\n" +
                "brand: " + brand + ",\n" +
                "os: " + os + ",\n" +
                "osVersion: " + osVersion + ",\n" +
                "apiLevel: " + apiLevel + ",\n" +
                "carrierNumber: " + carrierNumber + ",\n" +
                "carrierName: " + carrierName + ",\n" +
                "isoCountryCode: " + isoCountryCode + ",\n" +
                "architecture: " + architecture + ",\n" +
                "bitness: " + bitness + ",\n" +
                "}";
    }

    /**
     * Wraps a lowercase orientation label. toString returns just that label, so an instance can be
     * concatenated directly into text.
     */
    public static final class Orientation {
        @NonNull public final String value;

        /**
         * Takes the label as given. Only newInstance limits it to "landscape" or "portrait".
         */
        public Orientation(String value) {
            this.value = value;
        }

        /**
         * Maps a Configuration orientation constant. ORIENTATION_LANDSCAPE gives "landscape" and
         * ORIENTATION_PORTRAIT gives "portrait". Any other value, such as ORIENTATION_UNDEFINED,
         * returns an empty Optional and creates no instance.
         */
        @NonNull public static Optional newInstance(int apiValue) {
            final Orientation instance;

            switch (apiValue) {
                case Configuration.ORIENTATION_LANDSCAPE: {
                    instance = new Orientation("landscape");
                    break;
                }
                case Configuration.ORIENTATION_PORTRAIT: {
                    instance = new Orientation("portrait");
                    break;
                }
                default: return Optional.empty();
            }
            return Optional.of(instance);
        }

        @NonNull @Override public String toString() {
            return value;
        }
    }
}
