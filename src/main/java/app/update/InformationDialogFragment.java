/*
 * Shows the information page for a config version in a web view inside an alert dialog.
 * newInstance stores the base URL and version as fragment arguments, and onCreateDialog reads them
 * back and loads base URL, version and a locale-dependent page name. When the page finishes
 * loading, the version is saved as the current one through InformationConfig, and any link tapped
 * in the page opens outside the app.
 */
package app.update;

import app.dialog.QueuedDialogFragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.util.TVSURLConfigurator;

import java.util.Locale;

public class InformationDialogFragment extends QueuedDialogFragment {

    public static final String KEY_VERSION = "versionKey";
    public static final String KEY_URL = "urlKey";
    private WebView webView;
    private ProgressBar progressBar;

    public String url;
    public long version = 0;

    /**
     * Arguments are used instead of constructor parameters so the values survive fragment
     * recreation.
     */
    public static InformationDialogFragment newInstance(String baseUrl, long version) {
        InformationDialogFragment fragment = new InformationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, baseUrl);
        bundle.putLong(KEY_VERSION, version);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getPriority() {
        return 200;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a dialog, dialog mode is turned off before the base class runs so it does not
        // try to attach content to a missing dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }

        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        url = args.getString(KEY_URL);
        version = args.getLong(KEY_VERSION);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contents = createContentView();

        // Bound before setupWebView because the page callback hides this bar.
        bindProgressBar(contents);
        setupWebView(contents);

        builder.setTitle(getResources().getString(R.string.EPG_15));

        builder.setPositiveButton(
                getResources().getString(R.string.MSG_298),
                new DialogInterface.OnClickListener() {

                    // The empty listener still gives the button; AlertDialog closes the dialog on
                    // click.
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });

        builder.setView(contents);

        final AlertDialog dialog = builder.create();
        return dialog;
    }

    private View createContentView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_webview, null);
    }

    private void bindProgressBar(View contents) {
        progressBar = (ProgressBar) contents.findViewById(R.id.webview_progress);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(View contents) {
        webView = (WebView) contents.findViewById(R.id.webview);
        // Hidden until a page finishes so a partly loaded page is not shown.
        webView.setVisibility(View.INVISIBLE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(webView, url);
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);

                            FragmentActivity activity = getActivity();
                            // Skips saving once the fragment is detached; otherwise the next
                            // loadCurrentVersion returns this version.
                            if (activity != null) {
                                InformationConfig configProvider = new InformationConfig(activity);
                                InformationConfig.saveCurrentVersion(version);
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Context context = view.getContext();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(intent);
                            // Returning true keeps every navigation out of the web view and hands
                            // it to whichever app handles ACTION_VIEW.
                            return true;
                        }
                    }

        );

        // Example: base URL "base/", version 5 and page name "page.htm" give "base/5/page.htm"; no
        // slash is inserted between base URL and version, so the base must end with one.
        webView.loadUrl(url + version + "/" + getLocalizedPageName());

    }

    /**
     * The page name is the locale-specific value from the URL configurator with ".htm" appended.
     */
    public static String getLocalizedPageName() {
        final Locale lc = Locale.getDefault();
        return TVSURLConfigurator.getInformationUrl(lc) + ".htm";
    }
}
