/*
 * Area-based channel loader whose area is the serviceProvider in the country info for the saved
 * country, and which marks default favorites on every downloaded list.
 */
package app.channel.loader;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.channel.loader.AreaChannelLoader;
import com.draratro.txp.data.epg.GnCountryInfo;

import app.epg.EpgPreferences;

public class CountryAreaChannelLoader extends AreaChannelLoader {
    public CountryAreaChannelLoader(Context context, String areaId) {
        super(context, areaId);
    }

    public final GnCountryInfo getCountryInfo(Context context) {
        new EpgPreferences();
        String country = EpgPreferences.getCountry();
        if (country == null) {
            return null;
        }
        return EpgPreferences.createCountryInfo(country);
    }

    @Override
    public void didDownloadChannelList(Context context, EpgChannelList epgChannelList) {
        ChannelListUtils.markDefaultFavorites(epgChannelList);
    }

    /**
     * Returns null when no country is saved or the provider string is null or empty, so a blank
     * value is never returned as an area.
     */
    @Override
    public String getArea(Context context) {
        GnCountryInfo countryInfo = getCountryInfo(context);
        if (countryInfo == null) {
            return null;
        }
        if (TextUtils.isEmpty(countryInfo.serviceProvider)) {
            return null;
        }
        return countryInfo.serviceProvider;
    }
}
