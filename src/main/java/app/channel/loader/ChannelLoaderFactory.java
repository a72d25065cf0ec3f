package app.channel.loader;

import android.content.Context;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.txp.data.channel.loader.ILoadChannelTask;

import app.epg.EpgPreferences;

public class ChannelLoaderFactory {
    /**
     * str chooses the loader through CountryConfiguration, and str2 is passed to its constructor.
     * z only sets sorting on SortableProviderChannelLoader; the area loader ignores it.
     */
    public static ILoadChannelTask create(Context context, String str, String str2, boolean z) {
        // Countries that need a provider but no zip code load channels by area
        if (CountryConfiguration.isSetupRequireZipCode(str) || !CountryConfiguration.isSetupRequireProvider(str)) {
            SortableProviderChannelLoader sortableProviderChannelLoader = new SortableProviderChannelLoader(context, str2);
            sortableProviderChannelLoader.setSortingEnabled(z);
            return sortableProviderChannelLoader;
        }
        return new CountryAreaChannelLoader(context, str2);
    }

    public static ILoadChannelTask createDefault(Context context, String str, boolean z) {
        return create(context, str, null, z);
    }

    public static ILoadChannelTask createForProvider(Context context, String str, boolean z, String str2) {
        return create(context, str, str2, z);
    }

    public static ILoadChannelTask createForCurrentCountry(Context context, boolean z, String str) {
        // The country is read from EpgPreferences on each call. Here the boolean comes before the
        // provider, unlike in create.
        return createForProvider(context, EpgPreferences.getCountry(), z, str);
    }
}
