/*
 * Launches another Android app from a deep-link parameter, or falls back to this app's own
 * store-detail screen. The constructor builds both intents up front. execute asks the package
 * manager whether an activity outside this app matches the app intent. If one does, it launches it
 * and reports Success; otherwise it opens the store intent and reports OpenMarket when a store URL
 * was given, and reports Unsupported when none was. The DIAL-then-Android launcher also calls
 * canResolveIntent and openMarket directly.
 */
package com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.deeplink.DeepLinkCallback;
import app.deeplink.DeepLinkHandler;

import com.draratro.csx.meta.entity.deeplink.android.AndroidDeepLinkParam;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.DeeplinkResult;
import com.draratro.tvsideview.common.util.NullChecks;

import java.util.List;

public class AndroidDeepLinkLauncher extends DeepLinkHandler {

	public static final String TAG = "d";

	public final Intent appIntent;
	public final Intent marketIntent;

	/**
	 * コンストラクタ.
	 * 
	 * @param param 外部アプリ起動用パラメータ
	 */
	public AndroidDeepLinkLauncher(AndroidDeepLinkParam param) {
		NullChecks.requireNonNull(param);
		this.appIntent = ExternalAppIntentCreater.createIntent(param);
		// Null when storeUrl is null or empty, which sends execute to the Unsupported branch.
		this.marketIntent = ExternalAppIntentCreater.createMarketIntent(param.storeUrl);
	}

	@Override
	public void execute(Context context, DeepLinkCallback callback) {
		if (canResolveIntent(context)) {
			launchApp(context, callback);
		} else if (marketIntent != null) {
			openMarket(context, callback);
		} else {
			if (callback != null) {
				callback.onResult(DeeplinkResult.Unsupported);
			}
		}
	}

	/**
	 * インテント解決: 起動できるアプリが存在するかを返す
	 * 
	 * @param context コンテキスト
	 * @return can be resolved
	 */
	public boolean canResolveIntent(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT, the set an
		// implicit startActivity considers.
		List<ResolveInfo> candidates = packageManager.queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (candidates == null) {
			return false;
		}
		String ownPackage = context.getPackageName();
		for (ResolveInfo candidate : candidates) {
			// Matches owned by this app are skipped, so when only this app handles the intent the
			// answer is false and execute falls through to the store.
			if (candidate.activityInfo != null && !ownPackage.equals(candidate.activityInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Androidアプリ起動 : 外部アプリの起動を試みる
	 * 
	 * @param context コンテキスト
	 * @param callback コールバック
	 */
	public final void launchApp(Context context, DeepLinkCallback callback) {
		// Android アプリ起動
		context.startActivity(appIntent);

		// Success is reported as soon as startActivity returns; if startActivity throws, the
		// exception propagates and the callback is not called.
		if (callback != null) {
			callback.onResult(DeeplinkResult.Success);
		}
	}

	/**
	 * ストア表示用の Intent を起動する
	 */
	public void openMarket(Context context, DeepLinkCallback callback) {
		// Pinning the package to this app makes the store-detail action resolve inside this app.
		if (marketIntent != null) {
			// 自アプリ内で処理されるようにパッケージを指定します
			marketIntent.setPackage(context.getPackageName());
			context.startActivity(marketIntent);
		}

		if (callback != null) {
			callback.onResult(DeeplinkResult.OpenMarket);
		}
	}
}
