/*
 * Loads the TV service providers for a country on an AsyncTask, choosing one of two static fetches
 * by whether CountryChecks treats the country as Japan. The Japan fetch asks for the fixed "JPN"
 * list and ignores the zip code and area. The other fetch asks by zip code, and only when the
 * country's configuration requires one. The list reaches onProvidersLoaded on the worker thread,
 * and the result code reaches onFinished on the main thread, with a ProgressDialog covering the
 * run. Both fetches fill a list the caller owns and leave it unchanged on failure.
 */
package loader.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.txp.csx.dradatec.MetaGetServiceProvider;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.dialog.ProgressDialog;
import app.epg.EpgRegionManager;
import app.metadata.MetaDataRepository;

public class ServiceProviderLoadTask extends AsyncTask<Void, Void, Response.ResultCode> {

    @NonNull public final FragmentActivity activity;
    @NonNull public final String zipCode;
    @NonNull public final String areaId;
    @NonNull public final String countryCode;
    @NonNull public final ServiceProviderListener listener;

    public ProgressDialog progressDialog;

    public interface ServiceProviderListener {
        void onProvidersLoaded(List<MetaGetServiceProvider.DradaTecServiceProvider> providers);
        void onFinished(Response.ResultCode resultCode);
    }

    public ServiceProviderLoadTask(@NonNull final FragmentActivity activity,
                                   @NonNull final String zipCode,
                                   @NonNull final String areaId,
                                   @NonNull final String countryCode,
                                   @NonNull final ServiceProviderListener listener) {
        super();
        this.activity = activity;
        this.zipCode = zipCode;
        this.areaId = areaId;
        this.countryCode = countryCode;
        this.listener = listener;
    }

    @Override
    public Response.ResultCode doInBackground(final Void... params) {
        ArrayList<MetaGetServiceProvider.DradaTecServiceProvider> providers = new ArrayList<>();

        // Both branches call onProvidersLoaded before returning, so the listener receives a list,
        // possibly empty, even when the result code reports an error.
        if (CountryChecks.isJapanCode(countryCode)) {
            final Response.ResultCode result = fetchJapanServices(countryCode, providers);
            listener.onProvidersLoaded(providers);
            return result;
        } else {
            final Response.ResultCode result = fetchServiceProviders(activity, countryCode, zipCode, areaId, providers);
            listener.onProvidersLoaded(providers);
            return result;
        }
    }

    @Override
    public void onPostExecute(Response.ResultCode result) {
        super.onPostExecute(result);

        // With a finishing activity the listener never gets onFinished.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        listener.onFinished(result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        if (progressDialog == null){
            progressDialog = new ProgressDialog(activity);
        }

        // Skips show() when the activity is already finishing or the dialog is already showing.
        if (activity != null && !activity.isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public static Response.ResultCode fetchJapanServices(@NonNull final String aCountryCode,
                                                          @NonNull List<MetaGetServiceProvider.DradaTecServiceProvider> providers) {
        Response response = new Response();

        final MetaDataRepository at1Command = new MetaDataRepository();
        MetaGetServiceProvider result = null;

        try {
            // The country argument is not used; the request always names "JPN".
            result = at1Command.fetchServiceProvider("JPN");
        } catch (DradaTecException e) {
            response.setErrorCode(e.getErrorCode());
        }

        Response.ResultCode resultCode = response.getErrorCode();

        if (result == null) {
            return resultCode;
        }

        providers.addAll(result.services);
        return resultCode;
    }

    public static Response.ResultCode fetchServiceProviders(@NonNull final Context context,
                                                             @NonNull final String aCountryCode,
                                                             @NonNull final String zipCode,
                                                             @NonNull final String areaCode,
                                                             @NonNull List<MetaGetServiceProvider.DradaTecServiceProvider> providers) {
        // The two-letter code becomes a three-letter code through Locale.getISO3Country, which
        // throws MissingResourceException for an unknown code.
        final String iso3CountryCode = Strings.toLowerCaseEngCheck(new Locale("", aCountryCode).getISO3Country());
        final EpgRegionManager regionManager = new EpgRegionManager(context);
        Response response = new Response();

        final MetaDataRepository at1Command = new MetaDataRepository();
        // Stays null unless a zip-code request is made and succeeds.
        MetaGetServiceProvider result = null;

        try {
            // When the country needs no zip code, nothing is fetched and result stays null. The
            // method then returns the fresh Response's code and leaves the list untouched.
            if (CountryConfiguration.isSetupRequireZipCode(aCountryCode)) {
                result = at1Command.fetchServiceProviderByZipcode(iso3CountryCode, zipCode);
            }
        } catch (DradaTecException e) {
            response.setErrorCode(e.getErrorCode());
        }

        Response.ResultCode resultCode = response.getErrorCode();

        if (result == null) {
            return resultCode;
        }

        // Only the first provider named "BS" is dropped when this is called with a Japan code. The
        // break is needed, because removing an element inside a for-each and then advancing can
        // throw ConcurrentModificationException.
        if (CountryChecks.isJapanCode(aCountryCode)) {
            for (MetaGetServiceProvider.DradaTecServiceProvider provider : result.services) {
                if ("BS".equals(provider.name)) {
                    result.services.remove(provider);
                    break;
                }
            }
        }

        // Non-Japan lists are sorted by name. Null entries and entries without a name sort
        // first.
        if (!CountryChecks.isJapanCode(aCountryCode)) {
            // For example, ["b", entry with null name, "A"] sorts to [entry with null name, "A",
            // "b"], since String.compareTo puts uppercase before lowercase.
            Collections.sort(result.services, new Comparator<MetaGetServiceProvider.DradaTecServiceProvider>() {
                public int compare(MetaGetServiceProvider.DradaTecServiceProvider o1, MetaGetServiceProvider.DradaTecServiceProvider o2) {
                    final String n1 = o1 == null ? null : o1.name;
                    final String n2 = o2 == null ? null : o2.name;

                    if (n1 == null || n2 == null) {
                        return n1 == null ? (n2 == null ? 0 : -1) : 1;
                    }

                    return n1.compareTo(n2);
                }
            });
        }

        // Appends after any items already in the caller's list, which is never cleared first.
        providers.addAll(result.services);
        return resultCode;
    }

}
