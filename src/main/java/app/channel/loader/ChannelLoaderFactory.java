package app.channel.loader;

import android.content.Context;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.txp.data.channel.loader.ILoadChannelTask;

import app.epg.EpgPreferences;

public class ChannelLoaderFactory {
    /**
     * country chooses the loader through CountryConfiguration, and providerOrAreaId is passed to its
     * constructor. sortingEnabled only sets sorting on SortableProviderChannelLoader; the area loader
     * ignores it.
     */
    public static ILoadChannelTask create(Context context, String country, String providerOrAreaId, boolean sortingEnabled) {
        // Countries that need a provider but no zip code load channels by area
        if (CountryConfiguration.isSetupRequireZipCode(country) || !CountryConfiguration.isSetupRequireProvider(country)) {
            SortableProviderChannelLoader sortableProviderChannelLoader = new SortableProviderChannelLoader(context, providerOrAreaId);
            sortableProviderChannelLoader.setSortingEnabled(sortingEnabled);
            return sortableProviderChannelLoader;
        }
        return new CountryAreaChannelLoader(context, providerOrAreaId);
    }

    public static ILoadChannelTask createDefault(Context context, String country, boolean sortingEnabled) {
        return create(context, country, null, sortingEnabled);
    }

    public static ILoadChannelTask createForProvider(Context context, String country, boolean sortingEnabled, String providerOrAreaId) {
        return create(context, country, providerOrAreaId, sortingEnabled);
    }

    public static ILoadChannelTask createForCurrentCountry(Context context, boolean sortingEnabled, String providerOrAreaId) {
        // The country is read from EpgPreferences on each call. Here the boolean comes before the
        // provider, unlike in create.
        return createForProvider(context, EpgPreferences.getCountry(), sortingEnabled, providerOrAreaId);
    }
}
