package com.draratro.sel.espresso.io.epg;

import android.app.Activity;
import android.content.Context;

import com.draratro.epg.Epg;
import com.draratro.epg.Epg$Contributors;
import com.draratro.epg.Epg$Programs;
import com.draratro.epg.csx.Csx;
import com.draratro.model.event.BaseRequestEvent;
import com.draratro.sel.espresso.common.AppConfig;

import java.util.Locale;

/**
 * Entry point for electronic program guide.
 * @see Epg
 */
public class EpgHelper {

    private static final String TAG = EpgHelper.class.getSimpleName();

    private static EpgHelper sInstance = null;

    private Epg mEpg;

    private Channels mChannels = new Channels();
    private Providers mProviders = new Providers();

    EpgHelper() {
        // do nothing
    }

    EpgHelper(Epg epg) {
        mEpg = epg;
    }

    /**
     * Returns the shared helper, creating it around the given Epg on the first call. Later calls
     * keep the existing instance and use the argument only if that instance has no Epg yet. If it
     * still has none, a Csx client is built and configured in its place.
     */
    static EpgHelper instance(Epg epg) {
        if (sInstance == null) {
            sInstance = new EpgHelper(epg);
        }

        if (sInstance.mEpg == null && epg != null) {
            sInstance.mEpg = epg;
        }

        if (sInstance.mEpg == null) {
            AppConfig.getSharedPreference().getString(AppConfig.SHARED_PREFERENCE_EPG_USER_ID, null);

            sInstance.mEpg = Csx.build("YOUR_CSX_APP_ID", "YOUR_CSX_APP_SECRET");
            Csx.class.cast(sInstance.mEpg).country(AppConfig.getSharedPreference()
                    .getString(AppConfig.SHARED_PREFERENCE_TVS_COUNTRY, AppConfig.TVS_DEFAULT_COUNTRY));
            Csx.class.cast(sInstance.mEpg).language(Locale.getDefault().getLanguage());
        }

        return sInstance;
    }

    /**
     * Returns the shared helper, creating one with no Epg if none exists. contributors() and
     * programs() then need an Epg set through setEpg or instance(Epg) first.
     */
    public static EpgHelper instance() {
        if (sInstance == null) {
            sInstance = new EpgHelper();
        }

        return sInstance;
    }

    /**
     * The next instance() call creates a fresh helper with new Channels and Providers dispatchers,
     * so listeners on the old ones stop receiving events.
     */
    public static void deleteInstance() {
        sInstance = null;
    }

    public static String errorString(BaseRequestEvent<?> event, Context context) {
        return null;
    }

    void setEpg(Epg epg) {
        mEpg = epg;
    }


    public Channels channels() {
        return mChannels;
    }

    public Epg$Contributors contributors() {
        return mEpg.contributors();
    }

    public Epg$Programs programs() {
        return mEpg.programs();
    }

    public Providers providers() {
        return mProviders;
    }

    public static EpgHelper$Builder builder(Activity activity) {
        return new EpgHelper$Builder(activity);
    }

    Epg epg() {
        return mEpg;
    }

}
