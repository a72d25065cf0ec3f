/*
 * Shows a promotion, passed in as a serialized PromotionDialog, as a dialog whose body is a
 * WebView loading the promotion's content URL. onCreateDialog sets or hides the title and blocks
 * outside-touch cancel. onCreateView wires the optional link button and the close button, plus an
 * optional checkbox that must be ticked before the dialog can be closed. onStart and
 * onConfigurationChanged size the window to the usable screen, capped at a fixed size in dp.
 * Inside this class, dismiss comes only from the close button, an HTTP error on the content URL
 * itself, or missing promotion data or views. Closing with the button records the promotion id in
 * the application preferences.
 */
package devicedialog;

import app.dialog.QueuedDialogFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.backoffice.promotion.Link;
import com.draratro.tvsideview.common.backoffice.promotion.PromotionDialog;

public class PromotionDialogFragment extends QueuedDialogFragment {
    private static final String TAG = "b";
    private static final String ARG_KEY = "promotion";
    /**
     * Maximum dialog size in dp, multiplied by display density before use.
     */
    private static final int DIALOG_WIDTH = 664;
    private static final int DIALOG_HEIGHT = 667;
    /**
     * Fractions of the usable screen the dialog may take; the smaller of this and the dp cap wins.
     */
    private static final double WIDTH_RATIO = 0.95;
    private static final double HEIGHT_RATIO = 1.0;

    public static PromotionDialogFragment newInstance(PromotionDialog promotion) {
        PromotionDialogFragment fragment = new PromotionDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY, promotion);
        fragment.setArguments(args);
        // Turns off back-button cancel; outside-touch cancel is turned off separately in
        // onCreateDialog.
        fragment.setCancelable(false);

        return fragment;
    }

    @Override
    public int getPriority() {
        return 300;
    }

    private Point getScreenSize() {
        // Returns null when the fragment has no activity, and resizeDialog2 then leaves the size
        // unchanged.
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            // On API 31 and above, the window bounds are reduced by system bar, navigation bar and
            // cutout insets, whether or not those bars are visible.
            Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                    WindowInsetsCompat.Type.systemBars() | WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            // Example: bounds of 1080x2400 with top 100 and bottom 150 insets give 1080x2150.
            return new Point(bounds.width() - (insets.right + insets.left),
                    bounds.height() - (insets.top + insets.bottom));
        } else {
            Point screen = new Point(0, 0);
            // Older releases report the display size directly, and no insets are subtracted here.
            activity.getWindowManager().getDefaultDisplay().getSize(screen);
            return screen;
        }
    }

    private void resizeDialog2() {
        // Does nothing while the dialog or its window does not exist.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Point screen = getScreenSize();
        if (screen == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // Example: density 3 and a 1080x2150 screen give width min(1026, 1992)=1026 and height
        // min(2150, 2001)=2001 pixels.
        int width = Integer.min((int)(screen.x * WIDTH_RATIO), (int)(DIALOG_WIDTH * density));
        int height = Integer.min((int)(screen.y * HEIGHT_RATIO), (int)(DIALOG_HEIGHT * density));
        getDialog().getWindow().setLayout(width, height);
        String.format("resizeDialog(): set dialog width=%s, height=%s", width, height);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadContent(WebView webView, String url, ProgressBar progressBar) {
        // The page stays hidden, with the progress bar showing, until onPageFinished.
        webView.setVisibility(View.INVISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(webView, url);
                progressBar.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // an error on the page itself closes the dialog
                String failingUrl = request.getUrl().toString();
                // url here is the loadContent parameter, compared by exact string equality, so
                // errors on other resources such as images leave the dialog open.
                if (failingUrl.equals(url)) {
                    dismiss();
                    String.format("onReceivedHttpError(): %s error: %s -> dismiss", errorResponse.getStatusCode(), request.getUrl());
                } else {
                    String.format("onReceivedHttpError(): %s error: %s", errorResponse.getStatusCode(), request.getUrl());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                Context context = view.getContext();
                // Every navigation opens in an external activity, and returning true stops the
                // WebView from loading it, so the promotion page stays shown.
                context.startActivity(webIntent);

                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the size after rotation or another change to the screen.
        resizeDialog2();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            PromotionDialog promotion = (PromotionDialog) args.getSerializable(ARG_KEY);
            // requestFeature has to run before the content view is set, which is why the title is
            // decided here and not in onCreateView; with no arguments, neither branch runs.
            if (promotion != null && promotion.title != null) {
                // show the title if there is one, otherwise hide the title bar
                dialog.setTitle(promotion.title);
            } else {
                if (dialog.getWindow() != null) {
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                }
            }
        }
        // prevent dismiss on outside click
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final PromotionDialog promotion;
        View v = null;

        Bundle args = getArguments();
        if (args != null) {
            promotion = (PromotionDialog) args.getSerializable(ARG_KEY);
        } else {
            promotion = null;
        }
        if (promotion == null) {
            // Without a promotion there is nothing to show, so the dialog closes and no view is
            // returned.
            dismiss();

            return v;
        }

        v = inflater.inflate(R.layout.dialog_promotion, container);
        if (v == null) {
            dismiss();
            return null;    // no view, we can't do anything
        }

        WebView webView = v.findViewById(R.id.promotion_html_content);
        ProgressBar progressBar = v.findViewById(R.id.promotion_progress);
        CheckBox checkBoxLabel = v.findViewById(R.id.promotion_checkbox);
        Button leftButton = v.findViewById(R.id.promotion_link);
        Button rightButton = v.findViewById(R.id.promotion_close);
        // Each view the layout must provide is checked, and a missing one closes the dialog.
        if (webView == null || progressBar == null || checkBoxLabel == null || leftButton == null || rightButton == null) {
            dismiss();
            return null;    // no view, we can't do anything
        }

        // A promotion without a link hides the left button entirely.
        if (promotion.link == null) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setText(promotion.link.label);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(promotion.link.url));
                    // The link opens outside the app in a new task, and the click is then logged
                    // with the promotion id.
                    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(webIntent);
                    ActionLogManager.getInstance().reportDialogPromotionLink(promotion.id);
                }
            });
        }
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close is logged and the id is marked closed in the application preferences
                // before dismissing; without a context, only the log and the dismiss happen.
                ActionLogManager.getInstance().reportPromotionClose(promotion.id);
                Context context = getContext();
                if (context != null) {
                    TvSideViewApplication application = (TvSideViewApplication) context.getApplicationContext();
                    application.getPreferences().markPromotionClosed(promotion.id);
                }
                dismiss();
            }
        });
        if (promotion.checkBoxLabel == null) {
            checkBoxLabel.setVisibility(View.GONE);
        } else {
            checkBoxLabel.setText(promotion.checkBoxLabel);
            // With a checkbox label, the close button stays disabled until the box is ticked and
            // is disabled again if it is unticked.
            rightButton.setEnabled(false);
            checkBoxLabel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    rightButton.setEnabled(isChecked) ;
                }
            });
        }
        // content is loaded as a URL, not as inline HTML.
        loadContent(webView, promotion.content, progressBar);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is set in onStart because the dialog window exists by then.
        resizeDialog2();
    }
}
