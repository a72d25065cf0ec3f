/*
 * Fetches the languages for one country on an AsyncTask and delivers the sorted list and the
 * result code together through onLanguagesLoaded on the main thread. doInBackground fills the
 * languages field and onPostExecute reads it, so that field is the state the two steps share. The
 * progress dialog appears only when showProgress is true, and the three-argument constructor
 * leaves it false. fetchLanguages is static and fills a list the caller owns.
 */
package loader.tasks;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.draratro.csx.meta.entity.tv.Language;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.dialog.ProgressDialog;
import app.metadata.MetaDataRepository;

public class CountryLanguageLoadTask extends AsyncTask<Void, Void, Response.ResultCode> {

    @NonNull public final FragmentActivity activity;
    @NonNull public final String countryCode;
    @NonNull public final LanguageListener listener;

    public boolean showProgress;
    /**
     * Null until doInBackground runs, and empty afterwards when the fetch failed.
     */
    public List<Language> languages;
    public ProgressDialog progressDialog;

    public interface LanguageListener {
        void onLanguagesLoaded(List<Language> languages, Response.ResultCode resultCode);
    }

    public CountryLanguageLoadTask(@NonNull final FragmentActivity activity,
                                   @NonNull final String countryCode,
                                   @NonNull LanguageListener listener) {
        this(activity, countryCode, listener, false);
    }

    public CountryLanguageLoadTask(@NonNull final FragmentActivity activity,
                                   @NonNull final String countryCode,
                                   @NonNull LanguageListener listener,
                                   boolean showProgress) {
        super();
        this.activity = activity;
        this.countryCode = countryCode;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    public Response.ResultCode doInBackground(Void... params) {
        languages = new ArrayList<Language>();
        return fetchLanguages(countryCode, languages);
    }

    @Override
    public void onPostExecute(Response.ResultCode result) {
        super.onPostExecute(result);

        // With a finishing activity the listener is never told, and any dialog that is showing
        // stays up.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        listener.onLanguagesLoaded(languages, result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        if (!showProgress) {
            return;
        }

        if (progressDialog == null){
            progressDialog = new ProgressDialog(activity);
        }

        progressDialog.show();
    }

    public static Response.ResultCode fetchLanguages(@NonNull final String aCountryCode,
                                                          @NonNull List<Language> languages) {
        Response response = new Response();

        // Locale upper-cases the two-letter code and getISO3Country maps it to three letters, so
        // "jp" becomes "JPN" before it passes through toLowerCaseEngCheck. A code with no
        // three-letter form makes getISO3Country throw MissingResourceException, which is not
        // caught here.
        final String iso3CountryCode = Strings.toLowerCaseEngCheck(new Locale("", aCountryCode).getISO3Country());
        final MetaDataRepository at1Command = new MetaDataRepository();

        List<Language> metaLanguageList = null;
        try {
            metaLanguageList = at1Command.fetchLanguages(iso3CountryCode);
        } catch (DradaTecException e) {
            response.setErrorCode(e.getErrorCode());
        } catch (AssertionError e) {
            response.setErrorCode(Response.ResultCode.NetworkError);
        }

        Response.ResultCode resultCode = response.getErrorCode();

        // On any failure the caller's list stays as it was and only the code is returned.
        if (metaLanguageList == null) {
            return resultCode;
        }

        languages.addAll(metaLanguageList);
        // Sorted with String.compareTo, so the order is case-sensitive. Null entries and entries
        // without an English name sort first.
        Collections.sort(languages, new Comparator<Language>() {
            // For example "Zulu" sorts before "afrikaans", because uppercase letters compare lower
            // than lowercase ones.
            public int compare(Language l1, Language l2) {
                final String n1 = l1==null ? null : l1.getEnglishName();
                final String n2 = l2==null ? null : l2.getEnglishName();
                if(n1==null || n2==null)
                    return n1==null ? (n2==null ? 0 : -1) : 1;
                return n1.compareTo(n2);
            }
        });
        return resultCode;
    }

}
