/*
 * Describes a promotion banner: an image, a display frequency, a supported app-version range and a
 * tap action. Jackson fills its fields through custom converters and Action.Deserializer. isValid
 * then adds banner-specific checks on top of PromotionBase.isValid, and isSupported filters
 * banners by the running app version. dump only formats field values for inspection.
 */
package com.draratro.tvsideview.common.backoffice.promotion;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.draratro.tvsideview.common.backoffice.promotion.converter.SafeDoubleConverter;

public class PromotionBanner extends PromotionBase {
    private static final String TAG = PromotionBanner.class.getSimpleName();

    public String supportAppVersion;

    /**
     * Left at 0 when the key is absent, and isValid rejects 0, so a banner needs an explicit
     * frequency in (0, 1].
     */
    @JsonDeserialize(converter = SafeDoubleConverter.class)
    public double frequency;

    public String image;

    /**
     * Receives null for an unknown or malformed action, and isValid rejects null.
     */
    @JsonDeserialize(using = Action.Deserializer.class)
    public Action action;

    /**
     * Compares dotted versions numerically part by part, treating missing parts as 0. So "1.2"
     * equals "1.2.0", and "1.10" is greater than "1.9" (result 1). A non-numeric or empty part,
     * such as "1..2" or "3-dev", throws NumberFormatException.
     */
    private static int compareVersion(String v1, String v2) throws NumberFormatException {
        String[] v1Array = v1.split("\\.");
        String[] v2Array = v2.split("\\.");

        int arrayLength;
        if (v1Array.length > v2Array.length) {
            arrayLength = v1Array.length;
        } else {
            arrayLength = v2Array.length;
        }

        for (int i = 0; i < arrayLength; i++) {
            int v1Value = 0;
            if (v1Array.length > i) {
                v1Value = Integer.parseInt(v1Array[i]);
            }
            int v2Value = 0;
            if (v2Array.length > i) {
                v2Value = Integer.parseInt(v2Array[i]);
            }
            if (v1Value < v2Value) {
                return -1;
            } else if (v1Value > v2Value) {
                return 1;
            }
        }
        return 0;
    }

    public void dump() {
        String.format("id=%s", id);
        String.format("supportAppVersion=%s", supportAppVersion);
        String.format("frequency=%s", frequency);
        String.format("start=%s", start);
        String.format("end=%s", end);
        String.format("image=%s", image);
        String.format("action=%s", (action != null) ? action.getClass().getSimpleName() : "null");
        if (action != null) {
            {
                String.format("action.type=%s", action.type);
            }
            if (action instanceof ActionTvApp) {
                ActionTvApp actionTvApp = (ActionTvApp) action;
                String.format("action.name=%s", actionTvApp.name);
                String.format("action.uri=%s", actionTvApp.uri);
                String.format("action.data=%s", actionTvApp.data);
            } else if (action instanceof ActionWeb) {
                ActionWeb actionWeb = (ActionWeb) action;
                String.format("action.uri=%s", actionWeb.uri);
            }
        }
        if (condition != null) {
            String.format("condition.installDate=%s", condition.installDate);
            String.format("condition.device=%s", (condition.device != null) ? condition.device.length : "null");
            if (condition.device != null) {
                for (int i = 0; i < condition.device.length; i++) {
                    String.format("condition.device[%s]=%s", i, condition.device[i]);
                }
            }
            String.format("condition.transferred=%s", condition.transferred);
        }
    }

    /**
     * Parses supportAppVersion as "A-B", meaning A <= appVersion <= B. "A-" sets only the lower
     * bound, "-B" sets only the upper bound, and a plain "A" requires a numerically equal version.
     * Example: with "2.0-3.1", appVersion "2.5" passes, because compare("2.0","2.5") is -1 and
     * compare("3.1","2.5") is 1. appVersion "3.2" fails.
     */
    public boolean isSupported(String appVersion) {
        final String separator = "-";

        // 対象のアプリバージョンが取得できない場合は表示しない
        if (TextUtils.isEmpty(appVersion)) {
            return false;
        }
        // サポートアプリバージョンが無い場合は表示しない
        if (TextUtils.isEmpty(supportAppVersion)) {
            return false;
        }
        if (supportAppVersion == null) {
            return false;
        }

        // 書式チェック
        int firstSeparatorPosition = supportAppVersion.indexOf(separator);
        // Rejects a lone "-" and any value containing more than one "-".
        if (supportAppVersion.equals(separator)
                || firstSeparatorPosition != supportAppVersion.lastIndexOf(separator)) {
            return false;
        }

        // BARマトリックスから最大・最小アプリバージョンを取り出す
        String maxversion = null;
        String minversion = null;
        // Despite the names, maxversion holds the part before the separator and acts as the lower
        // bound, while minversion holds the part after it and acts as the upper bound.
        if (firstSeparatorPosition == -1) {
            maxversion = supportAppVersion;
            minversion = supportAppVersion;
        } else if (firstSeparatorPosition == 0) {
            minversion = supportAppVersion.substring(firstSeparatorPosition + 1);
        } else if (firstSeparatorPosition == supportAppVersion.length() - 1) {
            maxversion = supportAppVersion.substring(0, supportAppVersion.length() - 1);
        } else {
            maxversion = supportAppVersion.substring(0, firstSeparatorPosition);
            minversion = supportAppVersion.substring(firstSeparatorPosition + 1);
        }

        try {
            if (maxversion != null) {
                // The lower bound is above the app version, so the banner is too new for this app.
                if (compareVersion(maxversion, appVersion) > 0) {
                    return false;
                }
            }
            if (minversion != null) {
                // The upper bound is below the app version, so the banner is too old for this app.
                if (compareVersion(minversion, appVersion) < 0) {
                    return false;
                }
            }
        } catch (NumberFormatException e) {
            // Any non-numeric version part on either side hides the banner instead of throwing.
            return false;
        }

        return true;
    }

    @JsonIgnore
    @Override
    public boolean isValid() {
        if (TextUtils.isEmpty(supportAppVersion)) {
            return false;
        }
        // Only the two known action subclasses are accepted, and each must pass its own isValid.
        if ((action == null) || !(action instanceof ActionTvApp || action instanceof ActionWeb) || !action.isValid()) {
            String.format("invalid: 'action' is \"%s\"", action);
            return false;
        }
        // Written as a negation so that NaN also fails the check.
        if (!((0 < frequency) && (frequency <= 1))) {
            String.format("invalid: 'frequency' is \"%s\"", frequency);
            return false;
        }
        if (!isValidURL(image)) {
            return false;
        }

        // Adds the shared checks on id, start, end and condition.
        return super.isValid();
    }
}
