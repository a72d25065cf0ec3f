/*
 * Shows a dialog offering to open a store link passed in the "store_uri" extra, and closes the
 * activity once the dialog goes away. The message and button text depend on whether the link
 * starts with one of six Play Store prefixes. The positive button opens the original link through
 * IntentUtils, and the negative button only dismisses the dialog.
 */
package com.draratro.tvsideview.functions.search.detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.util.IntentUtils;

public class MarketLauncherActivity extends BaseActivity {

    /**
     * The prefixes come in pairs, a market scheme form and a web form, for app details, publisher
     * search and general search.
     */
    public static final String MARKET_DETAILS_PREFIX = "market://details?id=";
    public static final String WEB_DETAILS_PREFIX = "http://play.google.com/store/apps/details?id=";

    public static final String MARKET_PUBLISHER_PREFIX = "market://search?q=pub:";
    public static final String WEB_PUBLISHER_PREFIX = "http://play.google.com/store/search?q=pub:";

    public static final String MARKET_SEARCH_PREFIX = "market://search?q=";
    public static final String WEB_SEARCH_PREFIX = "http://play.google.com/store/search?q=";

    public final Dialog createDialog() {
        final String storeUri = getIntent().getStringExtra("store_uri");
        String uri = storeUri.replace("https", "http");

        int messageId;
        int applyButtonTextId;

        if (uri.startsWith(MARKET_DETAILS_PREFIX) || (uri.startsWith(WEB_DETAILS_PREFIX)) || (uri.startsWith(MARKET_PUBLISHER_PREFIX))
                || (uri.startsWith(WEB_PUBLISHER_PREFIX)) || (uri.startsWith(MARKET_SEARCH_PREFIX)) || (uri.startsWith(WEB_SEARCH_PREFIX))) {
            messageId = R.string.IDMR_TEXT_CONTENT_APP_DOWNLOAD_MESSAGE;
            applyButtonTextId = R.string.IDMR_TEXT_CONTENT_APP_DOWNLOAD_BUTTON;
        } else {
            messageId = R.string.IDMR_TEXT_CONTENT_APP_DOWNLOAD_ERROR_MESSAGE;
            applyButtonTextId = R.string.IDMR_TEXT_CANT_DOWNLOAD;
        }

        return new AlertDialog.Builder(this).setMessage(messageId).setPositiveButton(applyButtonTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntentUtils.openUrl(MarketLauncherActivity.this, storeUri);
            }
        }).setNegativeButton(R.string.IDMR_TEXT_CANCEL, null).create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Dialog dialog = createDialog();
        // Finishing on dismiss covers both buttons as well as cancelling the dialog, since a
        // cancelled dialog is also dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                MarketLauncherActivity.this.finish();
            }
        });
        dialog.show();
    }
}
