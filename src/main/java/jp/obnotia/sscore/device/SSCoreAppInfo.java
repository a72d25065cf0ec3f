/*
 * Immutable value holding one app's package id, display name, version name and build number. The
 * app info provider fills it in and hands it to listeners inside a Result.
 */
package jp.obnotia.sscore.device;

import androidx.annotation.NonNull;

public final class SSCoreAppInfo {
    // アプリのパッケージ名
    @NonNull public final String appId;
    // ユーザーに表示しているアプリの名前
    @NonNull public final String appName;
    // ユーザーに表示しているアプリのバージョン (versionName)
    @NonNull public final String appVersion;
    // アプリのビルド番号 (versionCode)
    public final int buildNumber;

    /**
     * コンストラクタ
     */
    public SSCoreAppInfo(@NonNull String appId, @NonNull String appName, @NonNull String appVersion, int buildNumber) {
        this.appId = appId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.buildNumber = buildNumber;
    }

    @NonNull
    @Override
    public String toString() {
        // Each field goes on its own line with a trailing comma, even the last one before the
        // closing brace.
        return "SSCoreAppInfo {\n" +
                "appId: " + appId + ",\n" +
                "appName: " + appName + ",\n" +
                "appVersion: " + appVersion + ",\n" +
                "buildNumber: " + buildNumber + ",\n" +
                "}";
    }
}
