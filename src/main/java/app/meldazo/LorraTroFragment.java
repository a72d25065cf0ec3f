/*
 * Hosts a web app from the currently connected device in a WebView and drives the device
 * connection that feeds it. On start the fragment registers callbacks with the WebAppController;
 * it then either loads the current app or runs the connect/select flow through
 * DeviceConnectSequence and SelectDeviceSequence. Page loads append a host-params parameter, which
 * makes finished pages recognizable for the maker.js readiness poll. Results of that poll, device
 * discovery, icon loading and controller events are all posted to mHandler, so that views and the
 * WebView are touched on its thread. The JS interface is attached only while the page stays on the
 * app's host.
 */
package app.meldazo;

import app.dialog.ProgressDialog2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.lorratro.BLWebAppInfo;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.scalar.ImplLorraTro;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.lorratro.LorraTroJSInterface;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.remote.irccip.IrccErrorToast;
import com.draratro.tvsideview.ui.sequence.SelectDeviceSequence;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.util.BitmapUtils;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.DeviceRecordHelper;
import com.draratro.tvsideview.util.IntentUtils;
import app.lorratro.WebAppController;
import app.lorratro.WebAppController.MessageCallback;
import app.lorratro.WebAppController.WebAppCallback;
import app.ui.DeviceIconCache;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class LorraTroFragment extends FunctionFragment implements
		DeviceDetectionAssistant.DeviceListener {

	/** webpage側に提供するinterface名 */
	private static final String JS_INTERFACE_NAME = "tvsIF";

	/** メッセージ　 */
	/** 画面の表示状態を更新するメッセージ */
	private static final int MSG_CHECK_LOADED_FIRST = 1;

	/** アイコン画像読み込み完了 */
	private static final int MSG_ICON_LOADED = 2;

	/** 接続待ち合わせのタイムアウト */
	private static final int MSG_SELECT_TIMEOUT = 3;

	/** maker.js読み込み状態の確認要求 */
	private static final int MSG_CHECK_MAKER_JS = 4;

	/** maker.js 読み込み完了 */
	private static final int MSG_MAKER_JS_LOADED = 5;

	/** エラーメッセージの出力 */
	private static final int MSG_ERROR_TOAST = 6;

	/** アプリ名の表示更新 */
	private static final int MSG_LOAD_APP = 7;

	/** WebView読み込み時に指定するパラメータ名 */
	private static final String HOST_PARAMS_KEY = "host-params";

	/**
	 * Serves as the value of the host-params parameter and, because that value is appended raw, as
	 * the substring that onPageFinished2 looks for in a finished page URL.
	 */
	private static final String MAKER_JS_URL = "http://companion.example/TVCompanion/hybridcast/maker.js";

	/**
	 * Upper bound for waiting on discovery of an unregistered device before registerDevice is
	 * tried anyway.
	 */
	private static final int SELECT_TIMEOUT_MS = 10 * 1000;

	/** maker.js 読み込み状態の確認リクエストを再送する間隔 */
	private static final int RETRY_DELAY_MS = 1000;

	/** maker.js 読み込み状態の確認リクエストを再送する回数 */
	private static final int MAX_RETRY_COUNT = 15;

	/**
	 * Runs in the page and reports through tvsIF whether onCompanionDeviceInitFinishedWrapper is
	 * defined as a function.
	 */
	private static final String CHECK_MAKER_JS_SCRIPT = "javascript:tvsIF.checkMakerJSLoaded(typeof onCompanionDeviceInitFinishedWrapper === 'function');";

	private static final String ABOUT_BLANK_URL = "about:blank";

	private static final String HTTP_PREFIX = "http://";

	private static final String HTTPS_PREFIX = "https://";

	/** maker.js の読み込み完了フラグ */
	private boolean mCompanionLoaded = false;

	/** ページ読み込みのコールバック */
	private PageLoadCallback mWebViewClient;

	/** Javascriptインターフェース */
	private LorraTroJSInterface mJsInterface;

	/** JavascriptInterface差し替え処理のための管理用フラグ */
	private boolean mIsJsInterfaceAttached;

	/** maker.js 読み込み状態確認のための再送カウンター */
	private int mRetryCount = 0;

	/** WebViewロード中画面 */
	private ProgressBar mProgressBar;

	/** ローカル接続中画面 */
	private LinearLayout mConnectLayout;

	/** ローカル接続メッセージ */
	private TextView mConnectText;

	/** デバイス選択中画面 */
	private LinearLayout mSelectLayout;

	/** 再トライ画面 */
	private RelativeLayout mRetryLayout;

	/** アプリ名 */
	private TextView mAppNameText;

	/** デバイスアイコン表示用Viewer */
	private ImageView mDeviceIconView;

	/** アプリ名画面 */
	private RelativeLayout mAppNameLayout;

	/** Webアプリ表示用WebView */
	private WebView mWebView;

	/** 接続待ち合わせ用ダイアログ */
	private ProgressDialog2 mProgressDialog;

	/** Device whose discovery ends the wait of ensureDeviceConnected */
	private String mWaitingDeviceId;

	/** ホストサービスAPI操作及び情報クラス */
	private WebAppController mDeviceManager;

	/** デバイスの状態受信リスナー */
	private WebAppCallback mDeviceListener;

	/** 受信したメッセージを表示中のページに通知するためのリスナー */
	private MessageCallback mBridgeListener;

	/**
	 * Kept so that onDestroyOptionsMenu can detach its action view; null when the menu was built
	 * with one device or none.
	 */
	private MenuItem mMenuItem;

	/** 表示中のWebアプリのホスト名 */
	private String mHost = "";

	/** メッセージをUIスレッドで処理するためのHandler定義 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// A Handler built with no Looper argument binds to the looper of the thread that
			// creates the fragment, so every case below runs there, whichever thread posted the
			// message.
			switch (msg.what) {
			case MSG_CHECK_LOADED_FIRST:
				updateViewVisibility();
				break;
			case MSG_ICON_LOADED:
				if (msg.obj != null) {
					setIcon((Drawable) msg.obj);
				}
				break;
			// Reached both by the delayed timeout and by onRegisteredDeviceFound. The first
			// arrival dismisses the dialog and registers the device; a later one finds the dialog
			// closed and only clears the listener, so registration happens at most once per wait.
			case MSG_SELECT_TIMEOUT:
				clearDeviceCallback();
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					if (msg.obj != null) {
						registerDevice((String) msg.obj);
					}
				}
				break;
			case MSG_CHECK_MAKER_JS:
				if (mWebView != null) {
					mWebView.loadUrl(CHECK_MAKER_JS_SCRIPT);
				}
				break;
			// Calls the page's init wrapper only after the poll confirmed it exists; setting the
			// flag here also opens the gate in the bridge listener.
			case MSG_MAKER_JS_LOADED:
				if (mWebView != null) {
					mWebView.loadUrl("javascript:onCompanionDeviceInitFinishedWrapper();");
					// onCompanionDeviceInitFinishedWrapperをコールしたかのフラグを更新
					mCompanionLoaded = true;
				}
				break;
			case MSG_ERROR_TOAST:
				Context context = getActivity();
				if (context != null && msg.obj != null) {
					IrccErrorToast.showIrccErrorToast(context
							.getApplicationContext(), (StatusCode) msg.obj);
				}
				break;
			case MSG_LOAD_APP:
				updateTitle();
				break;
			default:
				break;
			}
		}
	};

	private class PageLoadCallback implements WebViewController.PageCallback {

		@Override
		public void onUrlLoading(WebView view, String url) {

			// 同じWebViewインスタンスを使いまわすので、読み込みのたびにInterfaceを登録しなおす
			if (isSameHost(url, mHost)) {
				// 以前登録したホストと同じ場合のみInterfaceを登録
				attachJsInterface();
			} else {
				// ホスト名が異なるときには一度javascript interfaceを削除する
				detachJsInterface();
			}

		}

		@Override
		public void onPageStarted2(WebView view, String url) {
			// maker.js 未読み込みの状態にリセット
			mCompanionLoaded = false;
		}

		@Override
		public void onPageFinished2(WebView view, String url) {

			// maker.js を含むページで、onCompanionDeviceInitFinishedWrapper()が呼ばれていない場合のみ確認する
			if (url.contains(MAKER_JS_URL)) {
				if (!mCompanionLoaded) {
					// Each qualifying page gets a fresh retry budget before the first check, which
					// then chains retries through onMakerJsChecked.
					mRetryCount = 0;

					view.loadUrl(CHECK_MAKER_JS_SCRIPT);

				}
			}

		}
	}

	/**
	 * Zero registered devices does nothing, which leaves the retry layout up. A single device is
	 * connected directly when it has a non-empty uuid, and two or more open the chooser.
	 */
	private void connectOrSelectDevice() {
		List<DeviceRecord> records = getRegisteredDevices();
		if (records != null && records.size() >= 1) {
			if (records.size() == 1) {
				String uuid = records.get(0).getUuid();
				if (!TextUtils.isEmpty(uuid)) {
					ensureDeviceConnected(uuid);
				}
			} else {
				showDeviceSelectDialog();
			}
		}
	}

	@Override
	public String getFunctionId() {
		return "service:sony.com:tvsideview:lorratro";
	}

	@Override
	public int getLayoutResource() {
		return R.layout.broadcast_link2;
	}

	@Override
	public int getNavigationLevel() {
		return 1;
	}

	@Override
	public void onRegisteredDeviceFound(String uuid) {
		// Copied to a local so that the empty check and the comparison read the same value.
		String controlDeviceId = mWaitingDeviceId;
		if (!TextUtils.isEmpty(controlDeviceId)) {
			if (controlDeviceId.equals(uuid)) {
				// Discovery callbacks may arrive off the handler thread, so the result is posted.
				// Only the device being waited for ends the wait.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SELECT_TIMEOUT,
						controlDeviceId));
			}
		}
	}

	@Override
	public void onRegisteredDeviceLost(String uuid) {
	}

	/**
	 * Sets the connection manager's listener to null rather than removing only this fragment, so
	 * any other listener set there is cleared as well. A detached fragment skips this.
	 */
	private void clearDeviceCallback() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		TvSideView app = (TvSideView) activity.getApplication();
		app.getDeviceConnectionManager().setDeviceListener(null);
	}

	/**
	 * Loads the blank page only when a URL is present and differs from it, so repeated calls do
	 * not queue redundant loads.
	 */
	private void clearWebPage() {
		if (mWebView != null && mWebView.getUrl() != null) {
			if (!mWebView.getUrl().equals("about:blank")) {
				mWebView.loadUrl("about:blank");
			}
		}
	}

	/**
	 * Requires an attached activity and a dialog created in onContentViewCreated. A uuid the
	 * connection manager already knows is registered at once. Otherwise the fragment listens for
	 * discovery, shows the dialog and arms a timeout that carries the same id. The return value is
	 * always true.
	 */
	private boolean ensureDeviceConnected(String controlDeviceId) {
		TvSideView app = (TvSideView) getActivity().getApplication();
		DeviceConnectionManager deviceManager = app
				.getDeviceConnectionManager();
		if (deviceManager.isRegisteredUuid(controlDeviceId)) {
			registerDevice(controlDeviceId);
		} else {
			mWaitingDeviceId = controlDeviceId;
			deviceManager.setDeviceListener(this);
			mProgressDialog.show();
			mHandler.sendMessageDelayed(mHandler.obtainMessage(
					MSG_SELECT_TIMEOUT, controlDeviceId),
					SELECT_TIMEOUT_MS);
		}

		return true;
	}

	/**
	 * An http or https URL is returned unchanged. A relative URL is resolved against the WebView's
	 * current URL, so a page at path /a/b.html with c.html gives /a/c.html. If there is no current
	 * URL the input is returned as is, and a parse failure returns an empty string, which loadUrl2
	 * then skips.
	 */
	private String resolveUrl(String url) {

		if (url.startsWith(HTTP_PREFIX) || url.startsWith(HTTPS_PREFIX)) {
			// do nothing
		} else {
			String baseUrl = mWebView.getUrl();
			if (TextUtils.isEmpty(baseUrl)) {
				return url;
			} else {
				try {
					URI base = new URI(baseUrl);
					URI resolveUrl = base.resolve(url);
					url = resolveUrl.toString();
				} catch (URISyntaxException e) {
					url = "";
				}
			}
		}

		return url;

	}

	/**
	 * ページ読み込みのコールバックを設定したWebViewControllerを生成する。<br>
	 *
	 * @param context
	 *            コンテキスト
	 * @param progressBar
	 *            ロード中表示用のProgressBar
	 * @return WebViewController
	 */
	public WebViewController createWebViewClient(final Context context,
			ProgressBar progressBar) {

		// Kept in a field so releaseView can drop it; the controller receives the same instance as
		// its page callback.
		mWebViewClient = new PageLoadCallback();

		return new WebViewController(context, progressBar, mWebViewClient);

	}

	/**
	 * The flag mirrors the WebView's registration, so removing twice or adding twice is avoided;
	 * releaseView resets it along with the WebView.
	 */
	private void detachJsInterface() {
		if (mWebView != null && mIsJsInterfaceAttached) {
			mWebView.removeJavascriptInterface(JS_INTERFACE_NAME);
			mIsJsInterfaceAttached = false;
		}
	}

	private void attachJsInterface() {
		if (mWebView != null && !mIsJsInterfaceAttached) {
			mIsJsInterfaceAttached = true;
			mWebView.addJavascriptInterface(mJsInterface, JS_INTERFACE_NAME);
		}
	}

	/**
	 * Only records in the BROADCAST_LINK category count, both for the one/many decision and for
	 * the options menu.
	 */
	private List<DeviceRecord> getRegisteredDevices() {
		Context context = getActivity().getApplicationContext();
		return DeviceRecordUtil.getRecordsForCategory(context,
				DeviceRecordUtil.FuntionCategory.BROADCAST_LINK);
	}

	/**
	 * Returns null when the controller has no device id or the fragment is detached.
	 */
	private DeviceRecord getCurrentDeviceRecord() {
		String controlDeviceId = mDeviceManager.getDeviceId();
		Context context = getActivity();
		DeviceRecord record = null;

		if (!TextUtils.isEmpty(controlDeviceId) && context != null) {
			TvSideView app = (TvSideView) context.getApplicationContext();
			record = app.getDeviceRecordManager().getRecord(controlDeviceId);
		}

		return record;
	}

	private String getCurrentDeviceId() {

		Context context = getActivity();
		if (context == null) {
			return null;
		}

		LastControlDeviceStore controlDeviceStore = new LastControlDeviceStore(
				context
						.getApplicationContext());
		// Slot 1 is the same key that the two save paths write with saveDeviceForType, so the last
		// device chosen or connected here is the one read back.
		return controlDeviceStore.getLastControlDeviceForType(1);
	}

	/**
	 * True only when the stored device is registered, DeviceRecordHelper accepts it as a LorraTro
	 * device, and the controller reports the same id; any mismatch sends onStart into the
	 * connect/select flow.
	 */
	private boolean isDeviceConnected() {

		boolean isConnected = false;

		String controlDeviceId = getCurrentDeviceId();
		if (!TextUtils.isEmpty(controlDeviceId)) {
			if (isDeviceRegistered(controlDeviceId)) {
				TvSideView app = (TvSideView) getActivity()
						.getApplicationContext();
				DeviceRecord record = app.getDeviceRecordManager().getRecord(
						controlDeviceId);

				if ((DeviceRecordHelper.isLorraTroDevice(record)
						&& controlDeviceId
							.equals(mDeviceManager.getDeviceId()))) {
					isConnected = true;
				}
			}
		}

		return isConnected;
	}

	private boolean isDeviceRegistered(String uuid) {
		TvSideView app = (TvSideView) getActivity().getApplicationContext();
		return app.getDeviceRecordManager().isRegistered(uuid);
	}

	/**
	 * Compares only URI.getHost. Empty inputs, unparsable links and links without a host such as a
	 * javascript: or about: URL all give false.
	 */
	private boolean isSameHost(String link, String host) {
		if (TextUtils.isEmpty(link) || TextUtils.isEmpty(host)) {
			return false;
		}
		URI linkURI = null;
		try {
			linkURI = new URI(link);
		} catch (URISyntaxException e) {

			return false;
		}

		return host.equals(linkURI.getHost());
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}

	/**
	 * Refreshes the layout state first, then resolves and tags the link. An empty input, or one
	 * that resolves to nothing, loads nothing.
	 */
	public void loadUrl2(String link) {
		if (TextUtils.isEmpty(link)) {
			return;
		}

		mHandler.sendMessage(mHandler.obtainMessage(MSG_CHECK_LOADED_FIRST));

		link = resolveUrl(link);

		if (!TextUtils.isEmpty(link)) {
			link = appendHostParams(link);
			mWebView.loadUrl(link);
		}
	}

	/**
	 * 指定したURLに、host-params パラメータを追記する。<br>
	 *
	 * @param url
	 *            URL
	 * @return パラメータ追記後のURL
	 */
	private String appendHostParams(String url) {
		// The query is read from the parsed URI, but the fragment is split at the first raw '#'.
		// For example, a link ending p?x=1#top becomes p?x=1&host-params=<maker.js URL>#top, while
		// p#top becomes p?host-params=<maker.js URL>#top. An unparsable URL is returned unchanged.
		try {
			URI link = new URI(url);
			String query = link.getQuery();

			String fragment = "";
			int hashIndex = url.indexOf('#');
			if (hashIndex >= 0) {
				fragment = url.substring(hashIndex);
				url = url.substring(0, hashIndex);
			}

			if (query == null) {
				url += "?";
			} else {
				url += "&";
			}
			url += HOST_PARAMS_KEY + "=" + MAKER_JS_URL;
			url += fragment;

		} catch (URISyntaxException e) {
		}

		return url;
	}

	/**
	 * Reached from the page through tvsIF, which Android calls on a binder thread, so both
	 * branches post to mHandler instead of touching the WebView. With 15 retries at one-second
	 * intervals, a page gets up to 16 checks over about 15 seconds before polling stops silently.
	 */
	public void onMakerJsChecked(boolean result) {

		if (result) {

			mHandler.sendMessage(mHandler.obtainMessage(MSG_MAKER_JS_LOADED));

		} else {

			if (mRetryCount < MAX_RETRY_COUNT) {
				mRetryCount++;
				mHandler.sendMessageDelayed(mHandler
						.obtainMessage(MSG_CHECK_MAKER_JS), RETRY_DELAY_MS);
			}
		}
	}

	public void openExternalUrl(String url) {
		url = resolveUrl(url);

		IntentUtils.openUrl(getActivity(), url);
	}

	/**
	 * Without a current app, only the layout is refreshed. Otherwise mHost is set before
	 * attaching, so that onUrlLoading for the coming load recognizes the host and keeps tvsIF
	 * attached.
	 */
	private void loadBroadcastApp() {
		if (mWebView == null) {
			return;
		}

		BLWebAppInfo info = mDeviceManager.getCurrentWebAppInfo();

		if (info == null) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_CHECK_LOADED_FIRST));
			return;
		}

		mHost = info.getHost();

		attachJsInterface();

		mHandler.sendMessage(mHandler.obtainMessage(MSG_LOAD_APP));

		String url = info.getUrl();

		loadUrl2(url);
	}

	/**
	 * A pending app shows its name in a tappable bar; an empty name falls back to a broadcast-type
	 * string. Tapping promotes the pending info to current in onContentViewCreated.
	 */
	private void updateTitle() {
		if (mDeviceManager.getPendingWebAppInfo() != null) {
			String appNameToShow = mDeviceManager.getPendingWebAppInfo()
					.getAppName();
			if (TextUtils.isEmpty(appNameToShow)) {
				if (ImplLorraTro.BroadcastType.ISDBG.equals(mDeviceManager
						.getBroadcastType())) {
					appNameToShow = getResources().getString(
							R.string.IDS_20048);
				} else {
					appNameToShow = getResources().getString(
							R.string.IDS_20047);
				}
			}
			mAppNameText.setText(appNameToShow);
			mAppNameLayout.setVisibility(View.VISIBLE);
		} else {
			mAppNameText.setText("");
			mAppNameLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Three states: without a device id, the retry layout is shown; with a device but no current
	 * app, the connecting layout is shown; with both, the WebView is shown. The two hidden-WebView
	 * states also blank the page.
	 */
	private void updateViewVisibility() {
		if (mWebView == null) {
			return;
		}

		if (mDeviceManager.hasDeviceId()) {
			if (mDeviceManager.getCurrentWebAppInfo() != null) {
				mRetryLayout.setVisibility(View.GONE);
				mConnectLayout.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			} else {
				mWebView.setVisibility(View.GONE);
				clearWebPage();
				mRetryLayout.setVisibility(View.GONE);
				mConnectLayout.setVisibility(View.VISIBLE);
			}
		} else {
			mWebView.setVisibility(View.GONE);
			clearWebPage();
			mConnectLayout.setVisibility(View.GONE);
			mRetryLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean isTransparent() {
		return super.isTransparent();
	}

	/**
	 * Drops view-bound references and blanks the page before nulling the WebView; later handler
	 * messages see a null WebView and return early.
	 */
	@Override
	public void releaseView(View view) {
		super.releaseView(view);

		mJsInterface = null;

		mProgressDialog = null;

		mDeviceListener = null;

		mBridgeListener = null;

		mWebViewClient = null;

		clearWebPage();
		mWebView = null;
		mIsJsInterfaceAttached = false;
	}

	private void pauseWebView() {
		if (mWebView == null) {
			return;
		}
		mWebView.onPause();
	}

	private void resumeWebView() {
		if (mWebView == null) {
			return;
		}
		mWebView.onResume();
	}

	/** JavaScriptの文字列リテラルに埋め込めるようにエスケープする */
	private static String escapeJsString(String value) {
		// Backslashes are doubled first so that the ones added by later replacements are not
		// doubled again; it's becomes it\'s. U+2028 and U+2029 are escaped because older
		// JavaScript treats them as line terminators inside string literals. A null value becomes
		// the text null.
		return String.valueOf(value).replace("\\", "\\\\")
				.replace("'", "\\'").replace("\n", "\\n")
				.replace("\r", "\\r").replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	private void createBridgeListener() {

		mBridgeListener = new MessageCallback() {

			@Override
			public void onMessage(String message) {
				// Messages are dropped, not queued, until the page's init wrapper has been called
				// for the current page.
				if (mWebView == null) {
					return;
				}
				if (!mCompanionLoaded) {
					return;
				}
				mWebView.loadUrl("javascript:window.companionDevice.notifyMessage('"
						+ escapeJsString(message) + "');");
			}
		};
	}

	@Override
	public void onContentViewCreated(View contentView, Bundle savedInstanceState) {
		super.onContentViewCreated(contentView, savedInstanceState);

		Activity activity = getActivity();
		TvSideView app = (TvSideView) activity.getApplicationContext();
		// The controller comes from the application object, so its device id and app info outlive
		// this fragment; the views only reflect it.
		mDeviceManager = app.getWebAppController();

		mAppNameLayout = (RelativeLayout) contentView
				.findViewById(R.id.app_name_layout);

		mAppNameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDeviceManager.setCurrentWebAppInfo(mDeviceManager
						.getPendingWebAppInfo());

			}
		});

		mAppNameText = (TextView) mAppNameLayout.findViewById(R.id.App_name);

		mWebView = (WebView) contentView.findViewById(R.id.broadcast_link_web);

		mJsInterface = new LorraTroJSInterface(mDeviceManager, this);

		mProgressBar = (ProgressBar) contentView
				.findViewById(R.id.loading_progress);

		mConnectLayout = (LinearLayout) contentView
				.findViewById(R.id.connect_layout);

		mSelectLayout = (LinearLayout) contentView
				.findViewById(R.id.select_layout);

		mSelectLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the select layout stops the controller's session.
				mDeviceManager.stopSession();
			}
		});

		mConnectText = (TextView) contentView.findViewById(R.id.connect_text);

		// ISDB-G の場合は異なる表記にする
		if (ImplLorraTro.BroadcastType.ISDBG.equals(mDeviceManager.getBroadcastType())) {
			mConnectText.setText(R.string.IDS_20100);
		} else {
			mConnectText.setText(R.string.IDS_20099);
		}

		mRetryLayout = (RelativeLayout) contentView
				.findViewById(R.id.select_device_layout);

		mRetryLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				connectOrSelectDevice();
			}
		});

		// Must run after mWebView is found and before any load, so that page callbacks are in
		// place for the first URL.
		createWebViewClient(getActivity(), mProgressBar).onWebViewReady(mWebView);

		createDeviceListener();

		createBridgeListener();

		// Created once per content view; ensureDeviceConnected depends on it being non-null.
		mProgressDialog = new ProgressDialog2(getActivity());
		mProgressDialog.setMessage(getResources().getString(
				R.string.IDS_20008));

	}

	private void createDeviceListener() {
		mDeviceListener = new WebAppCallback() {

			@Override
			public void onWebAppOpened() {
				// Loads directly, not through mHandler; the controller's calling thread is not
				// shown here.
				loadBroadcastApp();
			}

			@Override
			public void onWebAppClosed() {
				// Closing only refreshes the title bar; the page stays until a later visibility
				// update blanks it.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_LOAD_APP));
			}

			@Override
			public void onWebAppError(StatusCode errorStatus) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR_TOAST,
						errorStatus));
			}
		};

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	private boolean hasMultipleDevices() {

		boolean result = true;

		List<DeviceRecord> records = getRegisteredDevices();
		// An empty or single-entry list gives false, so the chooser menu item appears only for two
		// or more devices.
		if (records == null || records.size() <= 1) {
			result = false;
		}

		return result;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

		if (hasMultipleDevices()) {
			mMenuItem = menu.add(Menu.NONE, R.id.select_device,
					getResources().getInteger(
							R.integer.function_addable_default_position) + 1,
					R.string.IDS_20030);

			mMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mMenuItem.setActionView(R.layout.navi_menu_device_item);

			MenuItem btnItem = mMenuItem;
			// The action view is custom, so its click handler is set directly instead of through
			// onOptionsItemSelected.
			btnItem.getActionView().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeviceSelectDialog();
				}
			});

			mDeviceIconView = (ImageView) btnItem.getActionView().findViewById(
					R.id.menu_device_icon);
			mDeviceIconView.setImageResource(R.drawable.tvsvte_03_device_default);

			updateDeviceIcon();
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyOptionsMenu() {
		if (mMenuItem != null) {
			mMenuItem.setActionView(null);
		}
		super.onDestroyOptionsMenu();
	}

	private void setIcon(Drawable icon) {
		if (mDeviceIconView != null) {
			mDeviceIconView.setImageDrawable(icon);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
		pauseWebView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mWebView != null) {
			resumeWebView();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Callbacks are registered before the state decision so that events fired by the connect
		// flow or by loadBroadcastApp reach this fragment. onStop removes them again.
		mDeviceManager.setWebAppCallback(mDeviceListener);

		mDeviceManager.setMessageCallback(mBridgeListener);

		updateViewVisibility();

		if (!isDeviceConnected()) {
			connectOrSelectDevice();
		} else {

			loadBroadcastApp();

		}

	}

	@Override
	public void onStop() {
		super.onStop();

		// Undoes onStart in reverse: any pending discovery wait is abandoned and the dialog
		// closed. A timeout message still queued then only finds the dialog closed and clears the
		// listener again.
		clearDeviceCallback();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		clearWebPage();
		mDeviceManager.clearWebAppCallback();
		mDeviceManager.clearMessageCallback();
		// Reset so that bridge messages arriving before the next page's init wrapper runs are
		// dropped.
		mCompanionLoaded = false;
	}

	private void showDeviceSelectDialog() {
		List<DeviceRecord> records = getRegisteredDevices();

		DeviceRecord currentRecord = null;

		// Resolves the controller's current device to a record, which is passed to the chooser
		// along with the list; it stays null when no device id is set.
		if (!TextUtils.isEmpty(mDeviceManager.getDeviceId())) {
			TvSideView app = (TvSideView) getActivity()
					.getApplicationContext();
			currentRecord = app.getDeviceRecordManager().getRecord(
					mDeviceManager.getDeviceId());
		}

		SelectDeviceSequence.start(getActivity(), records,
				new SelectDeviceSequence.SelectDeviceCallback() {

					@Override
					public void onDeviceSelected(DeviceRecord deviceRecord) {
						Context context = getActivity();
						if (context == null) {
							return;
						}
						LastControlDeviceStore deviceStore = new LastControlDeviceStore(
								context.getApplicationContext());
						// Saving to slot 1 makes this the device that isDeviceConnected checks on
						// the next start.
						deviceStore.saveDeviceForType(deviceRecord.getUuid(),
								1);

						mDeviceManager.connectDevice(deviceRecord.getUuid());

						updateDeviceIcon();

						mHandler.sendMessage(mHandler
								.obtainMessage(MSG_CHECK_LOADED_FIRST));
					}

					@Override
					public void onCancelled(DeviceRecord deviceRecord) {
						mHandler.sendMessage(mHandler
								.obtainMessage(MSG_CHECK_LOADED_FIRST));
					}

					@Override
					public void onDeviceInitialized(DeviceRecord deviceRecord,
							DeviceInitResult result) {

					}
				}, currentRecord);
	}

	private void registerDevice(final String controlDeviceId) {

		if (TextUtils.isEmpty(controlDeviceId)) {
			return;
		}

		DeviceConnectSequence.startById(getActivity(), controlDeviceId,
				new DeviceConnectSequence.ConnectSequenceCallback() {

					@Override
					public void onResult(DeviceInitResult result) {
						// Only SUCCESS connects the device, saves it to slot 1, refreshes the
						// icon, loads the app and resumes the WebView. Any other result leaves the
						// state unchanged.
						if (result == DeviceInitResult.SUCCESS) {
							Context context = getActivity();

							LastControlDeviceStore deviceStore = new LastControlDeviceStore(
									context
											.getApplicationContext());
							deviceStore.saveDeviceForType(controlDeviceId,
									1);

							mDeviceManager.connectDevice(controlDeviceId);

							updateDeviceIcon();

							loadBroadcastApp();

							resumeWebView();

						}
					}

					@Override
					public void onCancel() {
						mHandler.sendMessage(mHandler
								.obtainMessage(MSG_CHECK_LOADED_FIRST));
					}

				});
	}

	private void updateDeviceIcon() {
		DeviceRecord deviceRecord = getCurrentDeviceRecord();
		Context context = getActivity();
		if (deviceRecord != null && context != null) {

			// The returned drawable and any one loaded later both go through MSG_ICON_LOADED, so
			// the view is updated on the handler thread; a null drawable is skipped there.
			Drawable iconDrawable = DeviceIconCache.getDeviceIcon(
					context.getApplicationContext(), deviceRecord,
					new BitmapUtils.DrawableCallback() {
						@Override
						public void onDrawableLoaded(Drawable drawable) {
							mHandler.sendMessage(
									mHandler.obtainMessage(MSG_ICON_LOADED,
											drawable));
						}
					});
			mHandler.sendMessage(
					mHandler
							.obtainMessage(MSG_ICON_LOADED, iconDrawable));
		}
	}

}
