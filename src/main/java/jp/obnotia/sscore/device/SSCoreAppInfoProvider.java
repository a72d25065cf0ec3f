/*
 * Reads the running app's package name, label, version name and version code from PackageManager
 * and reports them to a listener. Each request is posted to the main looper, so the lookup and the
 * callback both run on the main thread after provideAppInfo has returned.
 */
package jp.obnotia.sscore.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obnotia.sscore.type.Optional;
import jp.obnotia.sscore.type.Result;

public final class SSCoreAppInfoProvider extends SSCoreAppInfoProvidable {
    public final Optional context;

    /**
     * コンストラクターです。
     *
     * @param context 動作中のアプリケーションコンテキストが提供されます。
     */
    public SSCoreAppInfoProvider(@NonNull Context context) {
        this.context = Optional.of(context);
    }

    @Override
    public void provideAppInfo(@Nullable OnAppInfoProvidedListener listener) {
        // アプリ情報はメインスレッドで取得して受け渡します
        final Handler handler = new Handler(Looper.getMainLooper());
        // The task is queued, so the listener, and any Future from the base class, completes only
        // once the main looper runs it. Blocking the main thread on that Future would wait
        // forever.
        handler.post(() -> deliverAppInfo(listener));
    }

    private void deliverAppInfo(OnAppInfoProvidedListener listener) {
        final Result result;

        // An empty context Optional yields a failure Result, unless there is no listener, in which
        // case nothing is reported.
        if (context.isEmpty()) {
            if (listener == null) {
                return;
            }

            result = Result.failure(new AppInfoException("The AppInfo instance isn't" + " created" +
                    " " +
                    "because the context is null" + "."));
        } else {
            final Context appContext = (Context) context.forced();
            final PackageManager packageManager = appContext.getPackageManager();
            final PackageInfo packageInfo;

            try {
                // Flag 0 asks for the basic PackageInfo only. A NameNotFoundException becomes an
                // AppInfoException carrying the exception's text.
                packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                if (listener == null)
                    return;
                listener.onAppInfoProvided(Result.failure(new AppInfoException(e.toString())));
                return;
            }
            // versionName goes through Optional.orElse with an empty-string default. The build
            // number is the int versionCode.
            final SSCoreAppInfo appInfo = new SSCoreAppInfo((String) Optional.of(appContext.getPackageName()).orElse(""), packageManager.getApplicationLabel(appContext.getApplicationInfo()).toString(), (String) Optional.of(packageInfo.versionName).orElse(""), packageInfo.versionCode);

            // The info is built even with no listener; it is then dropped without any callback.
            if (listener == null) {
                return;
            }

            result = Result.success(appInfo);
        }
        listener.onAppInfoProvided(result);
    }
}
