/*
 * Preference for the EPG postal code. Each constructor runs a sync at once with no listener, so
 * the summary shows the saved code as soon as the preference is built. doSync reads the code from
 * AppConfig's shared preferences, while getValue and isValid read the same key from the
 * "pref_epg_region" preferences file.
 */
package com.draratro.sel.espresso.setup.preference;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.draratro.sel.espresso.common.AppConfig;

import java.util.regex.Pattern;

public class PostalCode extends EpgPreference {
    private Context     mContext;

    public PostalCode(Context context) {
        super(context);
        mContext = context;
        sync();
    }

    public PostalCode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sync();
    }

    public PostalCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        sync();
    }

    public static String key() {
        return AppConfig.SHARED_PREFERENCE_EPG_POSTAL_CODE;
    }

    @Override
    protected void doSync(Bundle syncData) {

        String zipCode = AppConfig.getSharedPreference().getString(key(), null);
        // With no saved code the summary keeps its earlier text.
        if (zipCode != null) {
            setSummary(zipCode);
        }

        if (getOnSyncListener() != null) {
            getOnSyncListener().onSync(this);
        }
    }

    //Validate Postal Code
    public boolean isValid(){
        // Accepts five digits with an optional hyphen and four more: "12345" and "12345-6789"
        // match, while "1234" and the empty default from getValue do not.
        Pattern regex = Pattern.compile("^\\d{5}(-\\d{4})?$");
        return regex.matcher(getValue()).matches();
    }

    @Override
    public String getValue() {
        return getContext().getApplicationContext().getSharedPreferences("pref_epg_region", Context.MODE_PRIVATE)
                .getString(AppConfig.SHARED_PREFERENCE_EPG_POSTAL_CODE , "");
    }
}
