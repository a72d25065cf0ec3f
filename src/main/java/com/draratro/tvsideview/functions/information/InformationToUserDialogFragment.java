/*
 * Shows an information dialog with a close button, whose body is a WebView loading a page built
 * from a base URL, a version number and a language file name. The URL and version go from
 * newInstance into the arguments bundle and are read back in onCreateDialog. When the dialog is
 * cancelled, it launches the migration activity if every migration condition holds; otherwise it
 * records migration as handled in the app settings. It reports priority 200 to its sequenced base
 * class and stops acting as a dialog if none was created.
 */
package com.draratro.tvsideview.functions.information;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.draratro.beamly.R;
import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.settings.AppSettings;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.sns.ngcoremigration.NgCoreMigrationActivity;
import com.draratro.tvsideview.util.dialog.SequencedDialogFragment;
import com.draratro.util.Strings;

import java.util.Locale;

/**
 * お知らせダイアログ
 */
public class InformationToUserDialogFragment extends SequencedDialogFragment {

    private static final String TAG = InformationToUserDialogFragment.class.getSimpleName();

    /** パラメーターのキー. */
    private static final String ARG_URL = "urlKey";
	private static final String ARG_VERSION = "versionKey";

	/** WebView. */
	WebView webView;
	/** Progress. */
	ProgressBar progressBar;
	/** URL. */
	String url;
	/** バージョン. */
	long version = 0;

	/**
	 * インスタンスを生成する.
	 *
	 * @param url お知らせのURL
	 * @param version お知らせのバージョン
	 * @return InformationToUserDialogFragment
	 */
	public static InformationToUserDialogFragment newInstance(String url, long version) {
		// The values travel in the arguments bundle rather than in fields, since fragment
		// arguments are kept when the system re-creates the fragment.
		InformationToUserDialogFragment fragment = new InformationToUserDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		args.putLong(ARG_VERSION, version);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// パラメーターの取得
		Bundle bundle = getArguments();
		// Read again on every onCreateDialog; this relies on the fragment having come from
		// newInstance, which always sets both keys.
		url = bundle.getString(ARG_URL);
		version = bundle.getLong(ARG_VERSION);

		// ビルド
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// タイトル
		builder.setTitle(getResources().getString(R.string.IDMR_TEXT_INFORMATION));
		// 進捗バーやWebViewのバインド
		View view = createView();
		// The progress bar is bound before setUpWebView starts the load, so it is already assigned
		// when the page begins loading.
		bindProgressBar(view);
		setUpWebView(view);
		// インフォメーション用の閉じるボタン
		builder.setPositiveButton(getResources().getString(R.string.IDMR_TEXT_COMMON_CLOSE_STRING), new CloseButtonClickListener(this));
		builder.setView(view);
		return builder.create();
    }

	@Override
    protected int getPriority() {
		return 200;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
        // Only the cancel path, such as the back key, runs this choice; the close button goes
        // through its own listener.
        if (isMigrationRequired()) {
        	openMigrationActivity();
        } else {
        	markMigrationShown();
        }
	}

    /**
     * Viewの取得.
     *
     * @return View
     */
    private View createView() {
        return LayoutInflater.from(getActivity()).inflate(com.draratro.tvsideview.phone.R.layout.information_to_user_dialog, null);
    }

    /**
     * WebViewのセットアップ.
     *
     * @param aView View
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(View aView) {
    	// WebView
        webView = (WebView) aView.findViewById(com.draratro.tvsideview.phone.R.id.information_webview);
        // The WebView starts invisible while its page loads.
        webView.setVisibility(View.INVISIBLE);
        // The URL below puts no separator between base and version, so the base must end with its
        // own; a base of "info/", version 3 and a German locale give "info/3/de.htm".
        webView.setWebViewClient(new InformationWebViewClient(this));
        // URLの取得
        String url = this.url + version + "/" + getLanguageFileName();
        // ロード
    	webView.loadUrl(url);
    }

    /**
     * 進捗バーのセットアップ.
     *
     * @param aView View
     */
    private void bindProgressBar(View aView) {
   		progressBar = (ProgressBar) aView.findViewById(R.id.progress);
    }

	/**
	 * 言語ファイル名を取得する.
	 * @return 言語ファイル名
	 */
	public static String getLanguageFileName() {
		// The language code is checked first, so Portuguese in any country gives "pt-br.htm"; the
		// country is read only for languages outside the list and matters only for Chinese.
		String language = Strings.toLowerCaseEngCheck(Locale.getDefault().getLanguage().toString());
		// 空文字
		if (TextUtils.isEmpty(language)) {
			return "en.htm";
		}

		// 英語
		if (language.equals("en")) {
			return "en.htm";
		}
		// 日本語
		if (language.equals("ja")) {
			return "ja.htm";
		}
		// ドイツ語
		if (language.equals("de")) {
			return "de.htm";
		}
		// スペイン語
		if (language.equals("es")) {
			return "es.htm";
		}
		// フランス語
		if (language.equals("fr")) {
			return "fr.htm";
		}
		// イタリア語
		if (language.equals("it")) {
			return "it.htm";
		}
		// オランダ語
		if (language.equals("nl")) {
			return "nl.htm";
		}
		// ポルトガル語
		if (language.equals("pt")) {
			return "pt-br.htm";
		}
		// ロシア語
		if (language.equals("ru")) {
			return "ru.htm";
		}
		// トルコ語
		if (language.equals("tr")) {
			return "tr.htm";
		}
		// 国コード
		String country = Strings.toLowerCaseEngCheck(Locale.getDefault().getCountry().toString());
		// 中国語
		if (language.equals("zh")) {
			// 空文字
			if (TextUtils.isEmpty(country)) {
				return "zh-cn.htm";
			}
			// 中国語簡体字
			if (country.equals("cn")) {
				return "zh-cn.htm";
			}
			// 中国語 繁体字
			if (country.equals("tw")) {
				return "zh-tw.htm";
			}
		}

		// Unlisted languages fall back to English, as does Chinese for any country other than cn
		// or tw; for example, zh with country hk returns "en.htm".
		return "en.htm";
	}

	/** Migration画面の表示が必要かどうか */
    final boolean isMigrationRequired() {

        Activity a = getActivity();
        // False when the fragment is detached or the host is not a LauncherActivity.
        if (a == null || !(a instanceof LauncherActivity)) {
        	return false;
        }

        LauncherActivity activity = (LauncherActivity) a;
        // The checks below run in order, and all three must pass: the app was not just updated,
        // EPG is enabled for the saved country code, and migration is still needed.
        AppSettings appSettings = ((TvSideView) activity.getApplication()).getAppSettings();

        // アップデート直後の場合は非表示
        if (appSettings.isJustUpdated()) {
        	return false;
        }

        // 表示条件
        if (!CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())) {
        	return false;
        }
        // 不要の場合は非表示
        if (!appSettings.isMigrationNeeded()) {
        	return false;
        }

        return true;
    }

    /** NGMigration画面 */
    final void openMigrationActivity() {

        FragmentActivity activity = getActivity();

        if (activity != null && activity instanceof LauncherActivity)
        {
            LauncherActivity launcher = (LauncherActivity) activity;
            Intent intent = new Intent(launcher, NgCoreMigrationActivity.class);
            // The launcher, not this fragment, starts the activity, so the result reaches the
            // launcher's onActivityResult.
            launcher.startActivityForResult(intent, 100);
        }

    }

    /** Migration(お知らせ以降の処理)画面の後始末 */
    final void markMigrationShown() {

    	Activity activity = getActivity();
    	if (activity != null)
    	{
    		AppSettings appSettings = ((TvSideView) activity.getApplication()).getAppSettings();
    		// Does nothing when detached, so the flag stays unset in that case.
    		appSettings.setMigrationHandled(true);
    	}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // ダイアログが生成されていない場合はダイアログとして表示しない
        if (getDialog() == null) {
            // Turning showsDialog off before super.onActivityCreated keeps the base DialogFragment
            // from setting up a dialog that was never created.
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }
}
