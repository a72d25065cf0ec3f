/*
 * Tracks which coach marks have been shown and starts or closes CoachMarksActivity to display
 * them. CoachMarkType writes its own constant, a layout id and optional extra data into one
 * Bundle, which createIntent attaches to the intent; the static getters read the same keys back on
 * the receiving side. Shown state is one boolean per type in a private SharedPreferences file,
 * keyed by PREF_PREFIX plus the constant's name. setCoachMarkShown and resetCoachMark write that
 * flag, and isCoachMarkShown reads it with false as the default.
 */
package com.draratro.tvsideview.functions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.LayoutRes;

import com.draratro.tvsideview.R;

public class CoachMarksHelper {

    /**
     * Each constant's name becomes part of its preference key, so renaming a constant loses the
     * shown flag stored under the old name.
     */
    public static enum CoachMarkType {
        PROGRAM_DETAIL,
        FEED_LIST,
        LETS_WATCH,
        TRANSFER_LIST,
        POPULAR_NOTIFICATION,
        NASNE_DLF_RELAY_TCP,
        RESERVATION_TO_TV_APP,
        EPG_TUNE_CHANNEL_GUIDE;

        static final String BUNDLE_TYPE    = "CoachMarkType_type";
        static final String BUNDLE_LAYOUT_ID = "CoachMarkType_layoutid";
        static final String BUNDLE_EXTRA   = "CoachMarkType_extra";
        /**
         * Key prefix for shown flags: FEED_LIST, for example, is stored under this prefix followed
         * by FEED_LIST, because toString is not overridden and returns the constant name.
         */
        static final String PREF_PREFIX = "com.draratro.tvsideview.functions.CoachMarksActivityHelper.CoachMarkType.";

        public static CoachMarkType typeFromBundle(Bundle args) {
            // Returns null when the bundle has no type entry; the cast relies on the entry having
            // been written by addType.
            return (CoachMarkType) args.getSerializable(BUNDLE_TYPE);
        }

        /**
         * Returns this so that addType, addLayoutId and addExtraData can be chained on one bundle,
         * as createIntent does.
         */
        public CoachMarkType addType(Bundle args) {
            args.putSerializable(BUNDLE_TYPE, this);
            return this;
        }

        public String getPrefsKey() {
            return PREF_PREFIX + this.toString();
        }

        public CoachMarkType addLayoutId(Bundle args, int layoutId) {
            args.putInt(BUNDLE_LAYOUT_ID, layoutId);
            return this;
        }

        public CoachMarkType addExtraData(Bundle args, Bundle extraData) {
            // A null extra leaves the key absent, so getExtraData returns null on the receiving
            // side.
            if (extraData != null) {
                args.putBundle( BUNDLE_EXTRA, extraData);
            }
            return this;
        }

        public static int getLayoutId(final Bundle args) {
            // Yields 0 when no layout id was stored; 0 is not a valid resource id.
            return args.getInt(CoachMarkType.BUNDLE_LAYOUT_ID, 0);
        }

        public static Bundle getExtraData(final Bundle args) {
            return args.getBundle(BUNDLE_EXTRA);
        }

        /**
         * Same constants and order as declared, as values() would give.
         */
        public static CoachMarkType[] getAllTypes() {
            return new CoachMarkType[] {
                PROGRAM_DETAIL,
                FEED_LIST,
                LETS_WATCH,
                TRANSFER_LIST,
                POPULAR_NOTIFICATION,
                NASNE_DLF_RELAY_TCP,
                RESERVATION_TO_TV_APP,
                EPG_TUNE_CHANNEL_GUIDE
            };
        }
    }

    public static final String TOOLBAR_HEIGHT_KEY = "Toolbar_Height";

    public static final String PREFS_NAME = "coachmarks_prefs";

    public final Context context;

    public final SharedPreferences prefs;

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isCoachLayoutId(@LayoutRes int layoutId) {
        return layoutId == R.layout.coach_mark_add_simple_itemtype || layoutId == R.layout.coach_mark_add_complex_itemtype;
    }

    /**
     * Fails at once on a null activity, because every instance method relies on the context and
     * preferences set here.
     */
    public CoachMarksHelper(Activity activityContext) throws NullPointerException {
        if (activityContext == null) {
            throw new NullPointerException("activityContext is null");
        }
        prefs = getPrefs(activityContext);
        context = activityContext;
    }

    public Intent createIntent(CoachMarkType type, int layoutId, Bundle extraData) {
        Bundle args = new Bundle();
        // All three calls write into the same args; extraData may be null. A null type throws
        // NullPointerException here.
        type.addType(args).addLayoutId(args, layoutId).addExtraData(args, extraData);

        Intent intent = new Intent(context, CoachMarksActivity.class);
        intent.putExtras(args);
        return intent;
    }

    /** Asks the coach marks activity to finish.*/
    public void finishCoachMarks() {
        Intent intent = new Intent(context, CoachMarksActivity.class);
        // The activity is started again with only this boolean extra, without the type and layout
        // entries that createIntent adds.
        intent.putExtra("CoachMarksActivity_REQ_FINISH", true);
        context.startActivity(intent);
    }

    /** Marks the given coach mark as shown. Throws if type is null.*/
    public void setCoachMarkShown(CoachMarkType type) throws NullPointerException {
        if (type == null) {
            throw new NullPointerException("type is null");
        }
        // commit writes to storage synchronously before returning, on the calling thread.
        prefs.edit().putBoolean(type.getPrefsKey(), true).commit();
    }

    /** Marks the given coach mark as not shown. Throws if type is null.*/
    public void resetCoachMark(CoachMarkType type) throws NullPointerException {
        if (type == null) {
            throw new NullPointerException("type is null");
        }
        // Stores false explicitly rather than removing the key; isCoachMarkShown treats this the
        // same as a missing key.
        prefs.edit().putBoolean(type.getPrefsKey(), false).commit();
    }

    /** Starts the given coach mark layout in a new activity.
     *  @param type Type identifier of the coach mark
     *  @param layoutId Id of the layout resource to display
     *  @param extraData Optional data which is passed to CoachMarksActivity
     */
    public void startCoachMarks(CoachMarkType type, int layoutId, Bundle extraData) {
        // Goes through createIntent, so a null type throws there before any activity starts.
        Intent intent = createIntent(type, layoutId, extraData);
        context.startActivity(intent);
    }

    /** Returns whether the given coach mark has already been shown (true) or not (false). Throws if type is null.*/
    public boolean isCoachMarkShown(CoachMarkType type) throws NullPointerException {
        if (type == null) {
            throw new NullPointerException("type is null");
        }
        // Types that were never marked read as false, meaning not yet shown.
        return prefs.getBoolean(type.getPrefsKey(), false);
    }
}
