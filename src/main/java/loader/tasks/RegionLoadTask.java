/*
 * Fetches the service-provider regions for one country on an AsyncTask, sorted by name, and
 * reports in two steps. First onRegionsLoaded receives the list on the worker thread, then
 * onFinished receives the result code on the main thread. A ProgressDialog is shown on every run
 * from onPreExecute and dismissed in onPostExecute. fetchRegions is static and fills a list the
 * caller owns, leaving it unchanged when the fetch fails.
 */
package loader.tasks;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.txp.csx.dradatec.MetaServiceProviderRegion;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.dialog.ProgressDialog;
import app.metadata.MetaDataRepository;

public class RegionLoadTask extends AsyncTask<Void, Void, Response.ResultCode> {

    @NonNull public final FragmentActivity activity;
    @NonNull public final String countryCode;
    @NonNull public final RegionListener listener;

    public ProgressDialog progressDialog;

    public interface RegionListener {
        void onRegionsLoaded(List<MetaServiceProviderRegion> areas);
        void onFinished(Response.ResultCode resultCode);
    }

    public RegionLoadTask(@NonNull final FragmentActivity activity,
                          @NonNull final String countryCode,
                          @NonNull RegionListener listener) {
        super();
        this.activity = activity;
        this.countryCode = countryCode;
        this.listener = listener;
    }

    @Override
    public Response.ResultCode doInBackground(Void... params) {
        ArrayList<MetaServiceProviderRegion> regions = new ArrayList<>();
        Response.ResultCode resultCode = fetchRegions(countryCode, regions);

        // Runs on the worker thread; an empty list here means the fetch threw or returned null.
        listener.onRegionsLoaded(regions);
        return resultCode;
    }

    @Override
    public void onPostExecute(Response.ResultCode result) {
        super.onPostExecute(result);

        // A finishing activity gets neither the dismissal nor onFinished.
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

        // Always shows the dialog, because this task has no showProgress switch.
        if (progressDialog == null){
            progressDialog = new ProgressDialog(activity);
        }

        progressDialog.show();
    }

    public static Response.ResultCode fetchRegions(@NonNull final String aCountryCode,
                                                    @NonNull List<MetaServiceProviderRegion> regions) {
        Response response = new Response();

        // The two-letter code becomes a three-letter code through Locale.getISO3Country, which
        // throws MissingResourceException for an unknown code, and then passes through
        // toLowerCaseEngCheck.
        final String iso3CountryCode = Strings.toLowerCaseEngCheck(new Locale("", aCountryCode).getISO3Country());
        final MetaDataRepository at1Command = new MetaDataRepository();

        List<MetaServiceProviderRegion> metaRegions = null;
        try {
            metaRegions = at1Command.fetchServiceProviderRegions(iso3CountryCode);
        } catch (DradaTecException e) {
            response.setErrorCode(e.getErrorCode());
        }

        // A fresh Response's code is returned on success; only a DradaTecException replaces it.
        Response.ResultCode resultCode = response.getErrorCode();

        if (metaRegions == null) {
            return resultCode;
        }

        regions.addAll(metaRegions);

        // Unlike the language and provider sorts, null entries and null names go last here, so
        // [null name, "B", "A"] sorts to ["A", "B", null name]. Names compare with
        // String.compareTo, so the order is case-sensitive.
        Collections.sort(regions, new Comparator<MetaServiceProviderRegion>() {
            public int compare(MetaServiceProviderRegion r1, MetaServiceProviderRegion r2) {
                int nameIsNullFlag1 = 0;
                int nameIsNullFlag2 = 0;

                if (r1 == null || r1.name == null)
                    nameIsNullFlag1 = 1;
                if (r2 == null || r2.name == null)
                    nameIsNullFlag2 = 1;

                if (nameIsNullFlag1 == 0 && nameIsNullFlag2 == 0) {
                    return r1.name.compareTo(r2.name);
                }
                if (nameIsNullFlag1 == 1 && nameIsNullFlag2 == 1) {
                    return 0;
                }
                if (nameIsNullFlag1 == 1) {
                    return 1;
                }
                if (nameIsNullFlag2 == 1) {
                    return -1;
                }
                return 0;
            }
        });

        return resultCode;
    }

}
