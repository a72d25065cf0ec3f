/*
 * Provider-based channel loader that takes the service provider from the saved country's info and,
 * on download, marks default favorites only while sortingEnabled is set; ChannelLoaderFactory sets
 * that flag right after construction.
 */
package app.channel.loader;

import android.content.Context;

import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.channel.loader.ProviderChannelLoader;
import com.draratro.txp.data.epg.GnCountryInfo;

import app.epg.EpgPreferences;

public class SortableProviderChannelLoader extends ProviderChannelLoader {
    /**
     * Starts true in both constructors, so favorites are marked unless setSortingEnabled(false) is
     * called before the download.
     */
    public boolean sortingEnabled;

    public SortableProviderChannelLoader(Context context) {
        super(context);
        this.sortingEnabled = true;
    }

    private GnCountryInfo getCountryInfo(Context context) {
        new EpgPreferences();
        String country = EpgPreferences.getCountry();
        if (country == null) {
            return null;
        }
        return EpgPreferences.createCountryInfo(country);
    }

    public void setSortingEnabled(boolean sortingEnabled) {
        this.sortingEnabled = sortingEnabled;
    }

    public SortableProviderChannelLoader(Context context, String serviceProvider) {
        super(context, serviceProvider);
        this.sortingEnabled = true;
    }

    /**
     * Unlike the area loader, an empty provider string is passed through; only a missing country
     * yields null.
     */
    @Override
    public String getServiceProvider(Context context) {
        GnCountryInfo countryInfo = getCountryInfo(context);
        if (countryInfo == null) {
            return null;
        }
        return countryInfo.serviceProvider;
    }

    @Override
    public void didDownloadChannelList(Context context, EpgChannelList epgChannelList) {
        if (this.sortingEnabled) {
            ChannelListUtils.markDefaultFavorites(epgChannelList);
        }
    }
}
