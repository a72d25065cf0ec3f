/*
 * Fetches country metadata by building one API object per call and executing it. Each request
 * method rejects a null or empty country code, and for zip-code lookups an empty zip code, with
 * InvalidParameter before any request is made. It then upper-cases the code with
 * Strings.toUpperCaseEngCheck and maps it to a CountryType. The fetch methods turn the raw arrays
 * into result types through the Converter classes; fetchAribArea and fetchServiceProvider both
 * start from the same provider list.
 */
package app.metadata;

import android.text.TextUtils;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.entity.tv.Area;
import com.draratro.csx.meta.entity.tv.Language;
import com.draratro.csx.meta.entity.tv.Provider;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.txp.csx.dradatec.MetaGetAribArea;
import com.draratro.txp.csx.dradatec.MetaGetServiceProvider;
import com.draratro.txp.csx.dradatec.MetaServiceProviderRegion;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class MetaDataRepository {
    public static final String TAG = "e";

    public List<MetaServiceProviderRegion> fetchServiceProviderRegions(String countryCode) throws DradaTecException {
        return MetaServiceProviderRegion.Converter.from(requestAreas(countryCode));
    }

    public MetaGetAribArea fetchAribArea(String countryCode) throws DradaTecException {
        return MetaGetAribArea.Converter.from(requestProviders(countryCode));
    }

    public List<Language> fetchLanguages(String countryCode) throws DradaTecException {
        Array<Language> requestLanguages = requestLanguages(countryCode);
        List<Language> arrayList = new ArrayList<>();
        // Copies every item into a new ArrayList, so the caller gets a list it can change without
        // touching the returned array.
        for (Language language : requestLanguages.items) {
            arrayList.add(language);
        }
        return arrayList;
    }

    public MetaGetServiceProvider fetchServiceProvider(String countryCode) throws DradaTecException {
        return MetaGetServiceProvider.Converter.from(requestProviders(countryCode));
    }

    public MetaGetServiceProvider fetchServiceProviderByZipcode(String countryCode, String zipCode) throws DradaTecException {
        return MetaGetServiceProvider.Converter.from(requestProvidersByZipcode(countryCode, zipCode));
    }

    public Array<Area> requestAreas(String countryCode) throws DradaTecException {
        if (TextUtils.isEmpty(countryCode)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }
        // execute() returns a raw type here, so the result is cast back to the array type.
        return (Array) new AreaListApi(CountryType.fromString(Strings.toUpperCaseEngCheck(countryCode))).execute();
    }

    public Array<Language> requestLanguages(String countryCode) throws DradaTecException {
        if (TextUtils.isEmpty(countryCode)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }
        return (Array) new LanguageListApi(CountryType.fromString(Strings.toUpperCaseEngCheck(countryCode))).execute();
    }

    public Array<Provider> requestProviders(String countryCode) throws DradaTecException {
        if (TextUtils.isEmpty(countryCode)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }
        return (Array) new ProviderListApi(CountryType.fromString(Strings.toUpperCaseEngCheck(countryCode))).execute();
    }

    public Array<Provider> requestProvidersByZipcode(String countryCode, String zipCode) throws DradaTecException {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(zipCode)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }
        return (Array) new ZipcodeProviderListApi(CountryType.fromString(Strings.toUpperCaseEngCheck(countryCode)), zipCode).execute();
    }
}
