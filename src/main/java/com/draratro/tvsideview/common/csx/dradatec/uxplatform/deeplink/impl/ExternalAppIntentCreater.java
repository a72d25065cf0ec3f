/*
 * Turns a deep-link intent description into an android.content.Intent, and builds the in-app
 * store-detail intent used as a fallback. createIntent copies each field that is set onto a new
 * Intent through one helper per field: action, category, flags, data URL, MIME type, package,
 * component and extras. Each helper skips a null or empty value. Flags are filtered before they
 * are applied, and each extra gets its Java type from its type string through ExtraType.
 */
package com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.draratro.csx.meta.entity.deeplink.android.AndroidDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.android.BooleanExtra;
import com.draratro.csx.meta.entity.deeplink.android.ComponentNameExtra;
import com.draratro.csx.meta.entity.deeplink.android.Extra;
import com.draratro.csx.meta.entity.deeplink.android.FloatArrayExtra;
import com.draratro.csx.meta.entity.deeplink.android.FloatExtra;
import com.draratro.csx.meta.entity.deeplink.android.IntArrayExtra;
import com.draratro.csx.meta.entity.deeplink.android.IntExtra;
import com.draratro.csx.meta.entity.deeplink.android.LongArrayExtra;
import com.draratro.csx.meta.entity.deeplink.android.LongExtra;
import com.draratro.csx.meta.entity.deeplink.android.StringExtra;
import com.draratro.csx.meta.entity.deeplink.android.UriExtra;

import java.util.List;

/**
 * Deeplink param の値から外部アプリを起動するための Intent を作成します.
 */
public class ExternalAppIntentCreater {

    /**
     * Deeplink param の値から外部アプリを起動するための Intent を作成します.
     *
     * @param param deeplink param
     * @return Intent
     */
    public static Intent createIntent(AndroidDeepLinkParam param) {
        // param and its intent must be non-null; both are dereferenced without a check.
        com.draratro.csx.meta.entity.deeplink.android.Intent deepLinkIntent = param.intent;

        Intent intent = new Intent();

        applyAction(intent, deepLinkIntent);
        applyCategory(intent, deepLinkIntent);
        applyFlags(intent, deepLinkIntent);
        applyData(intent, deepLinkIntent);
        applyMimeType(intent, deepLinkIntent);
        applyPackage(intent, deepLinkIntent);
        applyComponent(intent, deepLinkIntent);
        applyExtras(intent, deepLinkIntent);

        return intent;
    }

    public static Intent createMarketIntent(String storeUrl) {
        // Returns null for a null or empty store URL; callers treat null as having no store
        // fallback.
        if (TextUtils.isEmpty(storeUrl)) {
            return null;
        }

        Intent intent = new Intent();
        // This action and the detail/market type target an activity in this app, and callers pin
        // the package to this app before starting it.
        intent.setAction("com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL");
        intent.setType("detail/market");

        // url
        intent.putExtra("store_uri", storeUrl);

        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an instance of the target that is
        // already in the task, instead of stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    public static void applyAction(Intent intent, com.draratro.csx.meta.entity.deeplink.android.Intent deepLinkIntent) {
        if (!TextUtils.isEmpty(deepLinkIntent.action)) {
            intent.setAction(deepLinkIntent.action);
        }
    }

    public static void applyCategory(Intent intent, com.draratro.csx.meta.entity.deeplink.android.Intent deepLinkIntent) {
        if (!TextUtils.isEmpty(deepLinkIntent.category)) {
            // Only a single category string is taken from the description.
            intent.addCategory(deepLinkIntent.category);
        }
    }

    public static void applyComponent(Intent intent, com.draratro.csx.meta.entity.deeplink.android.Intent deepLinkIntent) {
        if (!TextUtils.isEmpty(deepLinkIntent.component)) {
            // The component string must be in package/class form; unflattenFromString returns null
            // when there is no slash, and setComponent(null) then leaves the intent without an
            // explicit component.
            intent.setComponent(ComponentName.unflattenFromString(deepLinkIntent.component));
        }
    }

    public static void applyData(Intent intent, com.draratro.csx.meta.entity.deeplink.android.Intent deepLinkIntent) {
        if (!TextUtils.isEmpty(deepLinkIntent.dataUrl)) {
            intent.setData(Uri.parse(deepLinkIntent.dataUrl));
        }
    }

    public static void applyExtras(Intent intent, com.draratro.csx.meta.entity.deeplink.android.Intent deepLinkIntent) {
        List<Extra> extras = deepLinkIntent.extras;

        // A null list means no extras, and an empty list adds none either.
        if (extras == null) {
            return;
        }

        for (Extra extra : extras) {
            // valueOf throws IllegalArgumentException for a type string that is not an ExtraType
            // name, and NullPointerException for a null one. Either exception aborts the whole
            // intent build.
            switch (ExtraType.valueOf(extra.type)) {
                case es:
                    // Each cast assumes the Extra subclass matches its type string; a mismatch,
                    // such as type ei on a StringExtra, throws ClassCastException.
                    intent.putExtra(extra.key, ((StringExtra) extra).value);
                    break;
                case ez:
                    intent.putExtra(extra.key, ((BooleanExtra) extra).value);
                    break;
                case ei:
                    intent.putExtra(extra.key, ((IntExtra) extra).value);
                    break;
                case eia:
                    intent.putExtra(extra.key, ((IntArrayExtra) extra).value.toArray());
                    break;
                case ef:
                    intent.putExtra(extra.key, ((FloatExtra) extra).value);
                    break;
                case efa:
                    intent.putExtra(extra.key, ((FloatArrayExtra) extra).value.toArray());
                    break;
                case el:
                    intent.putExtra(extra.key, ((LongExtra) extra).value);
                    break;
                case ela:
                    intent.putExtra(extra.key, ((LongArrayExtra) extra).value.toArray());
                    break;
                case eu:
                    // The URI extra arrives as text and is parsed into a Uri here.
                    intent.putExtra(extra.key, Uri.parse(((UriExtra) extra).value));
                    break;
                case ecn:
                    intent.putExtra(extra.key, ((ComponentNameExtra) extra).value);
                    break;
            }
        }
    }

    public static void applyFlags(Intent intent, com.draratro.csx.meta.entity.deeplink.android.Intent deepLinkIntent) {
        Integer flags = deepLinkIntent.flags;

        if (flags != null) {
            // The four URI grant flags are cleared from the supplied value, so these flags give
            // the launched activity no URI access grant. For example, 0x10000001
            // (FLAG_ACTIVITY_NEW_TASK plus FLAG_GRANT_READ_URI_PERMISSION) becomes 0x10000000.
            intent.setFlags(flags & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        }
    }

    public static void applyMimeType(Intent intent, com.draratro.csx.meta.entity.deeplink.android.Intent deepLinkIntent) {
        if (!TextUtils.isEmpty(deepLinkIntent.mimeType)) {
            intent.setType(deepLinkIntent.mimeType);
        }
    }

    public static void applyPackage(Intent intent, com.draratro.csx.meta.entity.deeplink.android.Intent deepLinkIntent) {
        if (!TextUtils.isEmpty(deepLinkIntent.pack)) {
            intent.setPackage(deepLinkIntent.pack);
        }
    }

    /**
     * <p>{@link com.draratro.csx.meta.entity.deeplink.android.Extra#type} の値と項目の対応.</p>
     */
    public enum ExtraType {

        es,
        ez,
        ei,
        el,
        ef,
        eu,
        ecn,
        eia,
        ela,
        efa,

        ;

        /**
         * Builds a new array on every call, in declaration order, so a caller may modify it
         * without affecting other callers.
         */
        public static ExtraType[] allValues() {
            return new ExtraType[]{
                    es,
                    ez,
                    ei,
                    el,
                    ef,
                    eu,
                    ecn,
                    eia,
                    ela,
                    efa,
            };
        }

    }

}
