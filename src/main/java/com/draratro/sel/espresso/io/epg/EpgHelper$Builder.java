/*
 * Creates the shared EpgHelper around an Epg supplied through epg(), or else around a Csx client
 * set to the stored country (or the default country) and the device language. The shared instance
 * adopts this client only if it has no Epg yet.
 */
package com.draratro.sel.espresso.io.epg;

import android.app.Activity;

import com.draratro.epg.Epg;
import com.draratro.epg.csx.Csx;
import com.draratro.sel.espresso.common.AppConfig;

import java.util.Locale;

public class EpgHelper$Builder {

    private Epg mEpg;

    EpgHelper$Builder(Activity activity) {
    }

    public EpgHelper build() {
        if (mEpg == null) {

            AppConfig.getSharedPreference().getString(AppConfig.SHARED_PREFERENCE_EPG_USER_ID, null);

            mEpg = Csx.build("YOUR_CSX_APP_ID", "YOUR_CSX_APP_SECRET");
            Csx.class.cast(mEpg).country(AppConfig.getSharedPreference().getString(AppConfig.SHARED_PREFERENCE_TVS_COUNTRY, AppConfig.TVS_DEFAULT_COUNTRY));
            Csx.class.cast(mEpg).language(Locale.getDefault().getLanguage());
        }
        return EpgHelper.instance(mEpg);
    }

    public EpgHelper$Builder epg(Epg epg) {
        mEpg = epg;
        return this;
    }

}
