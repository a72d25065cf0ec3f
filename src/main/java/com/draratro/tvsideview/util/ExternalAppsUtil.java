/*
 * Finds and launches a fixed set of other apps through the package manager. queryActivities builds
 * a probe intent for each MobileApplication and returns the matching activities; the install
 * checks, the label, icon and ActivityInfo getters and the launchers all build on it and take the
 * first match. The getters return null instead of throwing when nothing matches. Other helpers
 * decide whether any registered remote device is usable, build a reservation intent for the
 * one-seg app, and open content with the album app preferred.
 */
package com.draratro.tvsideview.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import lib.shared.core.common.util.NetworkStateChecker;
import lib.shared.core.common.util.DebugLog;
import lib.shared.core.common.device.RemoteDeviceFilter;
import lib.shared.core.common.ssdp.DeviceRecordUtil;
import lib.shared.core.common.capability.DeviceCapabilityChecker;
import lib.shared.core.common.locale.country.CountryCodeProvider;
import lib.shared.core.helper.ServiceUriBuilder;

import java.util.ArrayList;
import java.util.List;

public class ExternalAppsUtil {

	public static final String TAG = ExternalAppsUtil.class.getSimpleName();

	/**
	 * Each constant selects one probe intent in queryActivities; Kwater probes TRACKID_PACKAGE.
	 */
	public enum MobileApplication {
		Netflix, Movie, Kwater, Youtube, Crackle, OneSeg, AlbumPlayer,
	}

	public static final String NETFLIX_URL = "nflx://www.netflix.com";

	public static final String CRACKLE_URL = "crackle://www.crackle.com";

	public static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	public static final String MOVIE_PACKAGE = "com.sonyericsson.video";

	public static final String ALBUM_PACKAGE = "com.sonyericsson.album";

	public static final String TRACKID_PACKAGE = "com.sonyericsson.trackid";

	public static final String ONESEG_PACKAGE = "jp.co.fsi.fs1seg";

	/**
	 * Returns null for a null context or an unhandled constant, otherwise a non-null list that may
	 * be empty when the target app is absent.
	 */
	public static List<ResolveInfo> queryActivities(MobileApplication mobileApp, Context context) {
		if (context == null) {
			return null;
		}

		Intent intent = null;
		// The URL-scheme and album probes keep MATCH_DEFAULT_ONLY, so they only match activities
		// that accept implicit intents with the default category.
		int queryFlag = PackageManager.MATCH_DEFAULT_ONLY;
		switch (mobileApp) {
		case Netflix:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NETFLIX_URL));
			break;
		case Crackle:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CRACKLE_URL));
			break;
		case Youtube:
			intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.setPackage(YOUTUBE_PACKAGE);
			// Package-bound ACTION_MAIN probes use flag 0, so an app's main activities match even
			// when they do not declare the default category.
			queryFlag = 0;
			break;
		case Movie:
			intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.setPackage(MOVIE_PACKAGE);
			queryFlag = 0;
			break;
		case Kwater:
			intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.setPackage(TRACKID_PACKAGE);
			queryFlag = 0;
			break;
		case OneSeg:
			intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.setPackage(ONESEG_PACKAGE);
			queryFlag = 0;
			break;
		// The album probe matches any activity in the album package that can view video MIME
		// types.
		case AlbumPlayer:
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setType("video/*");
			intent.setPackage(ALBUM_PACKAGE);
			break;

		default:
			break;
		}

		// Reached when the switch left intent unset, so callers must handle null as well as an
		// empty list.
		if (intent == null) {
			return null;
		}

		List<ResolveInfo> result = context.getPackageManager().queryIntentActivities(intent, queryFlag);
		// A null result from the package manager becomes an empty list, which isInstalled then
		// reads as not installed.
		if (result == null) {
			result = new ArrayList<ResolveInfo>();
		}
		return result;
	}

	/**
	 * True only when at least one activity matches; a null context or unknown constant gives
	 * false.
	 */
	public static boolean isInstalled(MobileApplication mobileApp, Context context) {
		List<ResolveInfo> list = queryActivities(mobileApp, context);
		if (list == null) {
			return false;
		}
		return list.size() > 0;
	}

	public static String getKwaterLabel(Context context) {
		List<ResolveInfo> list = queryActivities(MobileApplication.Kwater, context);
		ResolveInfo info = null;
		// An empty list makes get(0) throw IndexOutOfBoundsException, which is logged so that info
		// stays null and the method returns null.
		try {
			info = list.get(0);
		} catch (IndexOutOfBoundsException e) {
			DebugLog.printException(e);
		}
		if (info == null) {
			return null;
		}
		CharSequence label = info.loadLabel(context.getPackageManager());
		if (label == null) {
			return null;
		}
		return label.toString();
	}

	public static ActivityInfo getMovieActivityInfo(Context context) {
		List<ResolveInfo> list = queryActivities(MobileApplication.Movie, context);
		ResolveInfo info = null;
		try {
			info = list.get(0);
		} catch (IndexOutOfBoundsException e) {
			DebugLog.printException(e);
		}
		if (info == null) {
			return null;
		}
		return info.activityInfo;
	}

	public static Drawable getMovieIcon(Context context) {
		List<ResolveInfo> list = queryActivities(MobileApplication.Movie, context);
		ResolveInfo info = null;
		try {
			info = list.get(0);
		} catch (IndexOutOfBoundsException e) {
			DebugLog.printException(e);
		}
		if (info == null) {
			return null;
		}
		return info.loadIcon(context.getPackageManager());
	}

	/**
	 * Unlike the other getters, this one falls back to the package's application label when no
	 * launchable activity matched.
	 */
	public static String getMovieLabel(Context context) {
		List<ResolveInfo> list = queryActivities(MobileApplication.Movie, context);
		ResolveInfo info = null;
		try {
			info = list.get(0);
		} catch (IndexOutOfBoundsException e) {
			DebugLog.printException(e);
		}
		PackageManager pm = context.getPackageManager();
		CharSequence label = null;
		if (info != null) {
			label = info.loadLabel(pm);
		} else {
			try {
				ApplicationInfo ai = pm.getApplicationInfo(MOVIE_PACKAGE, PackageManager.GET_META_DATA);
				label = ai.loadLabel(pm);
			} catch (PackageManager.NameNotFoundException e) {
				DebugLog.printException(e);
			}
		}
		if (label == null) {
			return null;
		}
		return label.toString();
	}

	public static ActivityInfo getOneSegActivityInfo(Context context) {
		List<ResolveInfo> list = queryActivities(MobileApplication.OneSeg, context);
		ResolveInfo info = null;
		try {
			info = list.get(0);
		} catch (IndexOutOfBoundsException e) {
			DebugLog.printException(e);
		}
		if (info == null) {
			return null;
		}
		return info.activityInfo;
	}

	public static Drawable getOneSegIcon(Context context) {
		List<ResolveInfo> list = queryActivities(MobileApplication.OneSeg, context);
		ResolveInfo info = null;
		try {
			info = list.get(0);
		} catch (IndexOutOfBoundsException e) {
			DebugLog.printException(e);
		}
		if (info == null) {
			return null;
		}
		return info.loadIcon(context.getPackageManager());
	}

	public static String getOneSegLabel(Context context) {
		List<ResolveInfo> list = queryActivities(MobileApplication.OneSeg, context);
		ResolveInfo info = null;
		try {
			info = list.get(0);
		} catch (IndexOutOfBoundsException e) {
			DebugLog.printException(e);
		}
		if (info == null) {
			return null;
		}
		CharSequence label = info.loadLabel(context.getPackageManager());
		if (label == null) {
			return null;
		}
		return label.toString();
	}

	public static ActivityInfo getKwaterActivityInfo(Context context) {
		List<ResolveInfo> list = queryActivities(MobileApplication.Kwater, context);
		ResolveInfo info = null;
		try {
			info = list.get(0);
		} catch (IndexOutOfBoundsException e) {
			DebugLog.printException(e);
		}
		if (info == null) {
			return null;
		}
		return info.activityInfo;
	}

	public static Drawable getKwaterIcon(Context context) {
		List<ResolveInfo> list = queryActivities(MobileApplication.Kwater, context);
		ResolveInfo info = null;
		try {
			info = list.get(0);
		} catch (IndexOutOfBoundsException e) {
			DebugLog.printException(e);
		}
		if (info == null) {
			return null;
		}
		return info.loadIcon(context.getPackageManager());
	}

	/**
	 * The launch is logged only after an activity is found, then started by explicit class name so
	 * the first matched activity opens.
	 */
	public static void launchMovie(Context context,  ExecuteType executeType) {
		ActivityInfo info = getMovieActivityInfo(context);
		if (info == null) {
			return;
		}
		// アプリ起動を通知
		((TvSideView) context.getApplicationContext()).getActivityLogger().logExecution(ServiceUriBuilder.build("service:sony.com:tvsideview:movie"), executeType);

		Intent intent = new Intent();
		intent.setClassName(info.packageName, info.name);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK lets a non-Activity context, such as the application context, start the
		// activity; RESET_TASK_IF_NEEDED brings the app's existing task to a fresh state.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DebugLog.printException(e);
		}
	}

	/**
	 * Logs and launches only when isOneSegEpgSupported passes, so outside "jp" or without the
	 * handler this does nothing.
	 */
	public static void launchOneSeg(Context context, ExecuteType executeType) {
		if (!isOneSegEpgSupported(context)) {
			return;
		}

		// アプリ起動を通知
		((TvSideView) context.getApplicationContext()).getActivityLogger().logExecution(ServiceUriBuilder.build("service:sony.com:tvsideview:oneseg"), executeType);

		// The same action string probed in isOneSegEpgSupported is used here to start the
		// activity, so the check and the launch target the same handler.
		Intent intent = new Intent("jp.co.fsi.fs1seg.ACTION_FSDTV_GET_EPGSUPPORT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DebugLog.printException(e);
		}
	}

	/**
	 * Both conditions are needed: the country code must be exactly "jp" and some activity must
	 * resolve the EPG-support action with the default category.
	 */
	public static boolean isOneSegEpgSupported(Context context) {
		if (!"jp".equals(new CountryCodeProvider().getCountryCode())) {
			return false;
		}

		Intent intent = new Intent("jp.co.fsi.fs1seg.ACTION_FSDTV_GET_EPGSUPPORT");
		List<ResolveInfo> result = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (result == null) {
			return false;
		}
		return result.size() > 0;
	}

	/**
	 * resId must be a resource id inside packageName's own resources; a missing package or
	 * resource is logged and gives null.
	 */
	public static Drawable loadAppIcon(Context context, String packageName, int resId) {
		try {
			return context.getPackageManager().getResourcesForApplication(packageName).getDrawable(resId);
		} catch (Resources.NotFoundException e) {
			DebugLog.printException(e);
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.printException(e);
		}
		return null;
	}

	/**
	 * Returns true only when the album app resolved and startActivity did not throw; the caller's
	 * intent is changed in place.
	 */
	public static boolean startInAlbumPlayer(Context context, Intent intent, ExecuteType executeType) {
		ActivityInfo activityInfo = getActivityInfo(context, MobileApplication.AlbumPlayer);
		if (activityInfo == null) {
			return false;
		}

		// Pinning the caller's intent to the album activity's class makes it explicit, so its
		// action and data no longer choose the target.
		intent.setClassName(activityInfo.packageName, activityInfo.name);

		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			DebugLog.printException(e);
			return false;
		}
	}

	/**
	 * Takes the first resolved activity, or null when the query found none.
	 */
	public static ActivityInfo getActivityInfo(Context context, MobileApplication mobileApplication) {
		List<ResolveInfo> data = queryActivities(mobileApplication, context);
		if (data.isEmpty()) {
			return null;
		}
		return data.get(0).activityInfo;
	}

	public static boolean isAlbumPlayerInstalled(Context context) {
		return getActivityInfo(context, MobileApplication.AlbumPlayer) != null;
	}

	/**
	 * Scans UNR and SCALAR records and returns true at the first one that is both registered in
	 * the filter and supported; a null context gives false.
	 */
	public static boolean isAnyRemoteDeviceAvailable(Context context) {
		if (context == null) {
			return false;
		}

		RemoteClientManager rcm = ((TvSideView)context.getApplicationContext()).getRemoteClientManager();
		RemoteDeviceFilter filter = ((TvSideView)context.getApplicationContext()).getRemoteDeviceFilter();
		List<DeviceRecord> devices = rcm.getRecordsByProtocol(ClientType.ClientProtocol.UNR, ClientType.ClientProtocol.SCALAR);
		for (DeviceRecord dr : devices) {
			if (!filter.isRegistered(dr.getDeviceId())) {
				continue;
			}
			if (!isSupportedDevice(dr)) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * A device counts as supported if it advertises the DIAL service or passes the capability
	 * checker; a null record gives false.
	 */
	public static boolean isSupportedDevice(DeviceRecord deviceRecord) {
		if (deviceRecord == null) {
			return false;
		}
		return DeviceRecordUtil.hasService(deviceRecord, SsdpServiceType.DIAL) || DeviceCapabilityChecker.isSupported(deviceRecord);
	}

	/**
	 * Builds, but does not start, the reservation intent; every extra is put under a fixed key
	 * name read by the receiving app.
	 */
	public static Intent createOneSegReservationIntent(String programName, int fullSegServiceId, String startDate, String endDate, String type) {
		final String ACTION_FSDTV_RESERVATION_DETAILS = "jp.co.fsi.fs1seg.ACTION_FSDTV_RESERVATION_DETAILS";
		final String EXTRA_RESERVATION_TYPE = "EXTRA_RESERVATION_TYPE";
		final String EXTRA_RESERVATION_FULLSEG_SERVICE_ID = "EXTRA_RESERVATION_FULLSEG_SERVICE_ID";
		final String EXTRA_RESERVATION_SERVICE_NO = "EXTRA_RESERVATION_SERVICE_NO";
		final String EXTRA_RESERVATION_START_DATE = "EXTRA_RESERVATION_START_DATE";
		final String EXTRA_RESERVATION_END_DATE = "EXTRA_RESERVATION_END_DATE";
		final String EXTRA_RESERVATION_PROGRAM_NAME = "EXTRA_RESERVATION_PROGRAM_NAME";

		Intent oneSegIntent = new Intent(ACTION_FSDTV_RESERVATION_DETAILS);
		// Only the exact string "recording" gives type 1; every other value gives 0.
		int reservationType = 1;
		if (type.equals("recording")) {
			reservationType = 1;
		} else {
			reservationType = 0;
		}

		int serviceNo = 0;
		// Only the id 23609 maps to service number 1; every other id maps to 0.
		if (fullSegServiceId == 23609) {
			serviceNo = 1;
		}
		oneSegIntent.putExtra(EXTRA_RESERVATION_TYPE, reservationType);
		oneSegIntent.putExtra(EXTRA_RESERVATION_FULLSEG_SERVICE_ID, fullSegServiceId);
		oneSegIntent.putExtra(EXTRA_RESERVATION_SERVICE_NO, serviceNo);
		oneSegIntent.putExtra(EXTRA_RESERVATION_START_DATE, startDate);
		oneSegIntent.putExtra(EXTRA_RESERVATION_END_DATE, endDate);
		oneSegIntent.putExtra(EXTRA_RESERVATION_PROGRAM_NAME, programName);

		DebugLog.debug(TAG, "Rec by OneSeg  ReservationType: 1");
		DebugLog.debug(TAG, "Rec by OneSeg  FullSegServiceId: " + fullSegServiceId);
		DebugLog.debug(TAG, "Rec by OneSeg  ServiceNo: 0");
		DebugLog.debug(TAG, "Rec by OneSeg  StartDate: " + startDate);
		DebugLog.debug(TAG, "Rec by OneSeg  EndDate: " + endDate);
		DebugLog.debug(TAG, "Rec by OneSeg  ProgramName: " + programName);
		return oneSegIntent;

	}

	/**
	 * When the network is connected and the album app can resolve a package-bound copy of the
	 * intent, the copy is started; otherwise the intent passed in is started unchanged.
	 */
	public static void openWithAlbumPreferred(Context context, Intent intent, ExecuteType executeType) {
		if (NetworkStateChecker.isConnected(context)) {
			// The copy constructor keeps the caller's intent unaltered when the album app cannot
			// handle it.
			Intent albumIntent = new Intent(intent);
			albumIntent.setPackage(ALBUM_PACKAGE);
			// resolveActivity returns null when no album activity matches, which keeps the intent
			// that was passed in.
			if (context.getPackageManager().resolveActivity(albumIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER) != null) {
				intent = albumIntent;
			}
		}

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DebugLog.logException(TAG, e);
		}
	}

}
