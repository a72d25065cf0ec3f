/*
 * Helpers behind the channel-region screens: they build the country list from an array resource,
 * turn countries, providers and AribArea entries into display strings, and pick default
 * selections. loadCountryLocales sorts the countries by display name and then appends a sentinel
 * locale whose country is "other_country_code" as the last entry. findDefaultCountryIndex,
 * getCountryDisplayNames and CountryDropdownAdapter all rely on that sentinel, and the first also
 * relies on it being last. Provider and region defaults first look up a stored id and fall back to
 * fixed names held in the constants below.
 */
package channelsettings;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.epg.EpgPreferences;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.EndpointConfig;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.txp.csx.dradatec.MetaGetAribArea.AribArea;
import com.draratro.txp.csx.dradatec.MetaGetServiceProvider.DradaTecServiceProvider;
import com.draratro.txp.csx.dradatec.MetaServiceProviderRegion;
import com.draratro.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ChannelRegionUtils
{
    public static final int OTHER_COUNTRY_NAME_RES = R.string.other_country;

    public static final String TOKYO = "\u6771\u4eac";

    public static final String KABEL_DEUTSCHLAND = "Kabel Deutschland";

    public static final String LONDON = "London";

    /**
     * True when another entry in providers has the same name but a different id; the provider
     * itself matches by id and so is not counted. A null provider, name or id gives false, and a
     * list entry with a null id counts as a different id.
     */
    public static boolean hasSameNameDifferentId ( DradaTecServiceProvider provider , List<DradaTecServiceProvider> providers )
    {
        if (provider != null && provider.name != null && provider.id != null) {
            for (DradaTecServiceProvider temp : providers) {
                if (provider.name.equals( temp.name )) {
                    if (!provider.id.equals( temp.id )) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Copies each area name into an array of the same length, in list order, keeping null names.
     */
    public static String[] getAreaNames ( List<AribArea> areas )
    {
        List<String> aribAreas = new ArrayList<String>();
        for (AribArea temp : areas) {
            aribAreas.add( temp.name );
        }
        return aribAreas.toArray( new String[aribAreas.size()] );
    }

    /**
     * Builds a country-only locale, with an empty language, from the country stored in
     * EpgPreferences.
     */
    public static Locale getDefaultLocale ()
    {
        return new Locale( "" , getCurrentCountryCode() );
    }

    /**
     * Chooses the country to preselect in a list produced by loadCountryLocales, whose last entry
     * is the sentinel.
     */
    public static int findDefaultCountryIndex ( ArrayList<Locale> countryLocales )
    {
        // The stored choice comes first; the device locale's country replaces it when it is empty
        // or the sentinel, and a non-null DEVICE_TYPE_OVERRIDE replaces both.
        String country = ChannelsUtils.getCurrentCountry();

        if (country.isEmpty() || "other_country_code".equals( country )) {
            country = Locale.getDefault().getCountry();
        }

        if (EndpointConfig.DEVICE_TYPE_OVERRIDE != null) {
            country = EndpointConfig.DEVICE_TYPE_OVERRIDE;
        }

        // An empty result maps to the last index, which is the sentinel entry.
        if (TextUtils.isEmpty( country )) {
            return countryLocales.size() - 1; // select other by default
        }

        // The match ignores case, so a stored "jp" finds the locale "JP". For example, with [FR,
        // DE, JP, sentinel] it returns 2, and an unlisted "it" falls through to 3, the sentinel.
        for (int i = 0 ; i < countryLocales.size() ; i++) {
            String localeCountry = countryLocales.get( i ).getCountry();
            if (country.equalsIgnoreCase( localeCountry )) {
                return i;
            }
        }
        return countryLocales.size() - 1;
    }

    /**
     * Returns the index of the provider whose id equals currentProviderId. If no id matches, it
     * returns the first provider whose name equals either default-name constant, and -1 if there
     * is no such provider either.
     */
    public static int findDefaultProviderIndex ( String currentProviderId , List<DradaTecServiceProvider> serviceProviders )
    {
        int index = indexOfProviderId( currentProviderId , serviceProviders );
        if (index < 0) {
            // when a provider's id is not found, select Tokyo or Kabel Deutschland as a default provider.
            for (int i = 0 ; i < serviceProviders.size() ; i++) {
                String name = serviceProviders.get( i ).name;
                if (name != null) {
                    if (name.equals( TOKYO ) || name.equals( KABEL_DEUTSCHLAND )) { return i; }
                }
            }
        }
        return index;
    }

    /**
     * Uses the same fallback scheme as findDefaultProviderIndex, with LONDON as the only default
     * name; it returns -1 when neither the id nor the name matches.
     */
    public static int findDefaultRegionIndex ( String currentRegionId , List<MetaServiceProviderRegion> regions )
    {
        int index = indexOfRegionId( currentRegionId , regions );
        if (index < 0) {
            // when a region's id is not found, select London as a default region.
            for (int i = 0 ; i < regions.size() ; i++) {
                if (LONDON.equals( regions.get( i ).name )) { return i; }
            }
        }
        return index;
    }

    /**
     * Returns one label per locale in the same order, so an array index equals the list index. The
     * sentinel gets the localized "other" string, and every other entry gets its country name in
     * the device's default locale.
     */
    public static String[] getCountryDisplayNames ( Context context , List<Locale> countryLocales )
    {
        String[] countryNames = new String[countryLocales.size()];

        for (int i = 0 ; i < countryLocales.size() ; i++) {
            // The sentinel is recognized by comparing the lower-cased code from
            // getCountryCodeLower.
            if (getCountryCodeLower( countryLocales.get( i ) ).equals( "other_country_code" )) {
                countryNames[i] = context.getString( OTHER_COUNTRY_NAME_RES );
            } else {
                countryNames[i] = countryLocales.get( i ).getDisplayCountry();
            }
        }
        return countryNames;
    }

    /**
     * Builds provider labels, skipping every provider whose type is "BS" or "CS", so the result
     * can be shorter than providers and its positions then do not line up with the list's indices.
     * Outside Japan, a city is appended only to names shared with a different id. For example, two
     * providers named "Cable" with ids 1 and 2, where the first has city "Bonn", give "Cable
     * (Bonn)" for the first.
     */
    public static String[] getProviderDisplayNames ( String country , List<DradaTecServiceProvider> providers )
    {
        List<String> providerNames = new ArrayList<String>();

        for (DradaTecServiceProvider provider : providers) {
            if ("BS".equals( provider.type ) || "CS".equals( provider.type )) {
                continue;
            }
            String name = provider.name;
            if (!CountryChecks.isJapanCode( country )) {
                // The duplicate check runs against the full list, including the skipped types.
                if (!TextUtils.isEmpty( provider.city ) && hasSameNameDifferentId( provider , providers )) {
                    name += " (" + provider.city + ")";
                }
            }
            // This check is needed to avoid item with null text on the list
            if (name == null) {
                name = "";
            }
            providerNames.add( name );
        }
        return providerNames.toArray( new String[providerNames.size()] );
    }

    /**
     * Creates a new EpgPreferences on each call and returns its stored country.
     */
    public static String getCurrentCountryCode ()
    {
        EpgPreferences preferences = new EpgPreferences();
        return preferences.getCountry();
    }

    /**
     * Compares each locale's lower-cased country with countryCode exactly, so callers must pass a
     * lower-case code. When nothing matches it returns 0, the first country, not -1 like the other
     * index lookups.
     */
    public static int indexOfCountryCode ( String countryCode , List<Locale> countryLocales )
    {
        for (int i = 0 ; i < countryLocales.size() ; i++) {
            String localeCountryCode = getCountryCodeLower( countryLocales.get( i ) );
            if (localeCountryCode.equals( countryCode )) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Linear search by id that skips entries with a null id, so a null providerId never matches
     * and gives -1.
     */
    public static int indexOfProviderId ( String providerId , List<DradaTecServiceProvider> serviceProviders )
    {
        for (int i = 0 ; i < serviceProviders.size() ; i++) {
            String id = serviceProviders.get( i ).id;
            if (id != null) {
                if (id.equals( providerId )) { return i; }
            }
        }
        return -1;
    }

    /**
     * Works like indexOfProviderId, but also skips entries whose id is empty.
     */
    public static int indexOfRegionId ( String regionId , List<MetaServiceProviderRegion> regions )
    {
        for (int i = 0 ; i < regions.size() ; i++) {
            MetaServiceProviderRegion region = regions.get( i );
            if (!TextUtils.isEmpty( region.id )) {
                if (region.id.equals( regionId )) { return i; }
            }
        }
        return -1;
    }

    /**
     * Reads country codes from the array resource, wraps each one as a country-only locale and
     * sorts the list by display name in the default locale, using plain String comparison rather
     * than a Collator.
     */
    public static ArrayList<Locale> loadCountryLocales ( Context context )
    {
        ArrayList<Locale> countryLocales = new ArrayList<Locale>();
        String[] countryCodes = context.getResources().getStringArray( R.array.channel_region_utils_array1 );

        for (String countryCode : countryCodes) {
            countryLocales.add( new Locale( "" , countryCode ) );
        }

        Collections.sort( countryLocales , new Comparator<Locale>()
        {
            @Override
            public int compare ( Locale lhs , Locale rhs )
            {
                String lhsCountry = lhs.getDisplayCountry();
                String rhsCountry = rhs.getDisplayCountry();
                return lhsCountry.compareTo( rhsCountry );
            }
        } );
        // The sentinel is appended after sorting so it stays last whatever its display name;
        // findDefaultCountryIndex uses size - 1 as its index.
        countryLocales.add( new Locale( "" , "other_country_code" ) );

        return countryLocales;
    }

    /**
     * Returns the locale's country code passed through Strings.toLowerCaseEngCheck; every sentinel
     * check in this class and its adapter compares this result.
     */
    public static String getCountryCodeLower ( Locale countryLocale )
    {
        String countryCode = countryLocale.getCountry();
        return Strings.toLowerCaseEngCheck( countryCode );
    }

    /**
     * Spinner adapter for the output of loadCountryLocales that shows country display names, and
     * the localized "other" label for the sentinel, instead of each Locale's toString form.
     */
    public static final class CountryDropdownAdapter extends ArrayAdapter<Locale>
    {
        public CountryDropdownAdapter ( Context context , List<Locale> objects )
        {
            // The closed view uses the first layout and the open list uses the second.
            super( context , R.layout.channel_region_utils_layout1 , objects );
            setDropDownViewResource( R.layout.profile_preferences_layout1 );
        }

        @Override
        public View getDropDownView ( int position , View convertView , ViewGroup parent )
        {
            View dropDownView = super.getDropDownView( position , convertView , parent );
            // The dropdown layout must contain a TextView with this id; long country names are
            // kept to one line.
            TextView textView = (TextView) dropDownView.findViewById( R.id.channel_region_utils_id1 );
            textView.setSingleLine();

            // A null item fails this check, so its row keeps whatever text the base adapter set.
            if (!(getItem( position ) instanceof Locale)) {
                return dropDownView;
            }
            Locale country = getItem( position );

            if (ChannelRegionUtils.getCountryCodeLower( country ).equals( "other_country_code" )) {
                textView.setText( OTHER_COUNTRY_NAME_RES );
                return dropDownView;
            }

            textView.setText( country.getDisplayCountry() );
            return dropDownView;
        }

        @Override
        public View getView ( int position , View convertView , ViewGroup parent )
        {
            // This cast relies on the closed layout's root being a TextView.
            TextView textView = (TextView) super.getView( position , convertView , parent );

            if (!(getItem( position ) instanceof Locale)) {
                return textView;
            }
            Locale country = getItem( position );

            if (ChannelRegionUtils.getCountryCodeLower( country ).equals( "other_country_code" )) {
                textView.setText( OTHER_COUNTRY_NAME_RES );
                return textView;
            }

            textView.setText( country.getDisplayCountry() );
            return textView;
        }
    }
}
