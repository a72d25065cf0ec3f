/*
 * Base for background tasks that need an EPG user id before they query the guide. authenticate
 * reads the stored user id from shared preferences. If there is none, it builds a Csx client set
 * to the stored country (or the default country) and the device language, fetches credentials,
 * stores the returned id and installs a new client into the shared EpgHelper. Request failures are
 * kept as a Fault that subclasses read through error() after the run. abort stops any in-flight
 * credentials request on a separate background task and then cancels this task.
 */
package com.draratro.sel.espresso.io.epg;

import android.os.AsyncTask;

import com.draratro.epg.Epg;
import com.draratro.epg.Epg$Request;
import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Auth;
import com.draratro.model.Fault;
import com.draratro.sel.espresso.common.AppConfig;

import java.io.IOException;
import java.util.Locale;

public abstract class EpgHelper$AuthTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Credentials request in flight, kept so that abort can stop it; null when no request was
     * made.
     */
    private Epg$Request mRequest;
    private Fault mError;

    public void abort() {
        if (mRequest != null) {
            // The request's abort runs in its own background task, so the caller's thread does not
            // block on it.
            new AsyncTask<Epg$Request, Void, Void>() {
                @Override
                protected Void doInBackground(Epg$Request... params) {
                    if (params[0] != null) {
                        params[0].abort();
                    }
                    return null;
                }
            }.execute(mRequest);
            mRequest = null;
        }
        cancel(true);
    }

    /**
     * When no id is stored, this blocks on a network request, so it runs inside doInBackground. It
     * returns true when an id was already stored or a non-empty one was obtained. It returns false
     * when no id came back; if the request threw, error() then holds the Fault.
     */
    public boolean authenticate() {
        final String userId = AppConfig.getSharedPreference().getString(AppConfig.SHARED_PREFERENCE_EPG_USER_ID, null);

        String token = userId;

        if (token == null) {
            Epg epg = Csx.build("YOUR_CSX_APP_ID", "YOUR_CSX_APP_SECRET");
            Csx.class.cast(epg).country(AppConfig.getSharedPreference().getString(AppConfig.SHARED_PREFERENCE_TVS_COUNTRY, AppConfig.TVS_DEFAULT_COUNTRY));
            Csx.class.cast(epg).language(Locale.getDefault().getLanguage());

            Auth auth = null;
            try {
                mRequest = epg.credentials().get();
                auth = (Auth) mRequest.execute();
            } catch (EpgException e) {
                Fault error = new Fault().exception(e);
                error(error);
            } catch (IOException e) {
                Fault error = new Fault().exception(e);
                error(error);
            }

            if (auth != null) {
                // commit() writes synchronously, so the id is stored before the method returns and
                // later calls skip the network step.
                AppConfig.getSharedPreference().edit().putString(AppConfig.SHARED_PREFERENCE_EPG_USER_ID, auth.user().id()).commit();
                token = auth.user().id();
            }

            if (token != null && token.length() > 0) {
                // Replaces the shared helper's Epg with a newly built client, which later
                // EpgHelper.instance().epg() calls return.
                EpgHelper.instance().setEpg(Csx.build("YOUR_CSX_APP_ID", "YOUR_CSX_APP_SECRET"));
                return true;
            }
        }

        // Reached when an id was already stored, or when the new id is empty or null; only a null
        // token gives false.
        return token != null;
    }

    public Fault error() {
        return mError;
    }

    protected EpgHelper$AuthTask<Params, Progress, Result> error(Fault error) {

        mError = error;
        return this;
    }

}
