/*
 * Preference that fetches the selected EPG provider and shows its name as the summary. Like the
 * channel preference, doSync aborts the earlier request, clears the provider helper's listeners,
 * attaches a ProviderEvent listener and then executes a new request. The first provider in the
 * event's feed becomes the value, and the sync listener is told.
 */
package com.draratro.sel.espresso.setup.preference;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.epg.EpgHelper;
import com.draratro.sel.espresso.io.epg.EpgHelper$Request;
import com.draratro.sel.espresso.io.epg.Providers$ListenerAdapter;
import com.draratro.sel.espresso.io.epg.event.ProviderEvent;

public class Provider extends EpgPreference {
    /**
     * Null until a ProviderEvent delivers at least one provider.
     */
    com.draratro.epg.model.Provider mProvider;
    private EpgHelper$Request  mRequest;

    public Provider(Context context) {
        super(context);
    }

    public Provider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Provider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static String key() {
        return AppConfig.SHARED_PREFERENCE_EPG_PROVIDER;
    }

    @Override
    public void doSync(Bundle syncData) {
        mProvider = null;

        if (mRequest != null) {
            mRequest.abort();
        }

        EpgHelper.instance().providers().removeAllListeners();
        EpgHelper.instance().providers().once(ProviderEvent.class, new Providers$ListenerAdapter() {
            @Override
            public void onProviders(ProviderEvent providerEvent) {
                if (providerEvent.feed() != null && providerEvent.feed().providers() != null) {
                    // Only the first provider is kept; with a null or empty feed the value stays
                    // null and the summary keeps its earlier text.
                    if (providerEvent.feed().providers().size() > 0) {
                        mProvider = providerEvent.feed().providers().get(0);

                        setSummary(mProvider.name());
                    }
                }

                // The sync listener is told even when no provider came back, so callers must check
                // getValue for null.
                if (getOnSyncListener() != null) {
                    getOnSyncListener().onSync(Provider.this);
                }
            }
        });
        mRequest = EpgHelper.instance().providers().get(null).selected();
        mRequest.executeQuietly();

    }

    @Override
    public com.draratro.epg.model.Provider getValue() {
        return mProvider;
    }

}
