/*
 * Opens the content of a search result in an external app through a deep link, then closes.
 * onCreate reads a serialized BaseSearchItem from the "content_info" extra and builds a
 * DeepLinkHandler from its deep link parameter. It runs the handler and reacts to the result in
 * the callback: on Success it logs the service, media type and work id to ActionLogManager, on
 * most other results it shows a "no suitable app" toast, and in every case it finishes.
 */
package com.draratro.tvsideview.functions.search.detail;

import android.os.Bundle;
import android.widget.Toast;

import com.draratro.csx.meta.Content;
import com.draratro.csx.meta.Identifier;
import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.csx.dradatec.search.BaseSearchItem;
import com.draratro.tvsideview.common.csx.dradatec.search.SearchVideoInfoResult;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.DeeplinkResult;
import com.draratro.tvsideview.util.ToastUtil;

import app.deeplink.DeepLinkCallback;
import app.deeplink.DeepLinkHandler;
import app.deeplink.DeepLinkHandlerFactory;

public class ExternalAppLauncherActivity extends com.draratro.tvsideview.BaseActivity {

    /**
     * Reports through ActionLogManager under the CSS placement, passing null as the second
     * argument.
     */
    public static void logLaunch(String service, String mediaType, String workId) {
        logCssAction(service, mediaType, workId);
    }

    public static void logCssAction(String service, String mediaType, String workId) {
        ActionLogManager actionLog = ActionLogManager.getInstance();
        actionLog.reportPlayServiceContentSwapped(ActionLogUtil.Placement.CSS, null, service, mediaType, workId);
    }

    /**
     * Only a SearchVideoInfoResult carries a work. Any other item, or one without a work, yields
     * null.
     */
    public final String getWorkId(BaseSearchItem searchItem) {
        if (!(searchItem instanceof SearchVideoInfoResult)) {
            return null;
        }
        Identifier work = ((SearchVideoInfoResult) searchItem).getWork();
        if (work == null) {
            return null;
        }
        return work.id;
    }

    /**
     * Returns null for non-video items, for a missing work or for a missing media type. Otherwise
     * it returns the media type's toString().
     */
    public final String getMediaTypeName(BaseSearchItem searchItem) {
        if (!(searchItem instanceof SearchVideoInfoResult)) {
            return null;
        }
        Content work = ((SearchVideoInfoResult) searchItem).getWork();
        if (work == null || work.mediaType == null) {
            return null;
        }
        return work.mediaType.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.external_app_launcher_activity);

        // Requires the intent to carry extras with a "content_info" item, because both are
        // dereferenced without checks.
        Bundle extras = getIntent().getExtras();
        BaseSearchItem searchItem = (BaseSearchItem) extras.getSerializable("content_info");

        DeepLinkHandler deepLinkHandler = DeepLinkHandlerFactory.create(searchItem.getDeepLinkParam());
        // When no handler fits the parameter, the activity closes right away and nothing is
        // logged.
        if (deepLinkHandler == null) {
            ToastUtil.showToast(getApplicationContext(), R.string.IDMR_TEXT_NO_SUITABLE_APP, Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // Captured as finals before the asynchronous execute so the callback can use them.
        final String service = searchItem.getService();
        final String mediaType = getMediaTypeName(searchItem);
        final String workId = getWorkId(searchItem);

        deepLinkHandler.execute(this, new DeepLinkCallback() {

            @Override
            public void onResult(DeeplinkResult result) {
                switch (result) {
                case Success:
                    logLaunch(service, mediaType, workId);
                    break;
                // OpenMarket neither logs nor shows a toast, and the activity just finishes.
                case OpenMarket:
                    break;
                default:
                    // "No suitable app"
                    ToastUtil.showToast(getApplicationContext(), R.string.IDMR_TEXT_NO_SUITABLE_APP, Toast.LENGTH_SHORT);
                    break;
                }
                // Runs for every result, so the activity always closes once the deep link reports
                // back.
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
