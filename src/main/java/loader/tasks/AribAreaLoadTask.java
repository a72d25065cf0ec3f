/*
 * Loads the list of ARIB areas for Japan on an AsyncTask and reports back in two steps. First
 * onAreasLoaded receives the list on the worker thread, then onResult receives the result code on
 * the main thread. An optional ProgressDialog is shown in onPreExecute and dismissed in
 * onPostExecute. fetchAribAreas is static and can also be called directly with a list the caller
 * owns.
 */
package loader.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.draratro.csx.meta.CountryType;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.txp.csx.dradatec.MetaGetAribArea;
import com.draratro.txp.csx.dradatec.Response;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ProgressDialog;
import app.metadata.MetaDataRepository;

public class AribAreaLoadTask extends AsyncTask<Void, Void, Response.ResultCode> {

    @NonNull public final Activity activity;
    @NonNull public final AribAreaCallback callback;
    public final boolean showProgress;

    public ProgressDialog progressDialog;

    public AribAreaLoadTask(@NonNull Activity activity, @NonNull AribAreaCallback callback, boolean showProgress) {
        this.activity = activity;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    public interface AribAreaCallback {
        void onAreasLoaded(List<MetaGetAribArea.AribArea> areas);
        void onResult(Response.ResultCode resultCode);
    }

    /**
     * Areas are always requested for JPN. On success they are appended to the list. On
     * DradaTecException the list is left unchanged and the exception's code is returned.
     */
    public static Response.ResultCode fetchAribAreas(@NonNull List<MetaGetAribArea.AribArea> areas) {
        // The fresh Response supplies the returned code when no exception occurs; a caught
        // DradaTecException overwrites it.
        Response response = new Response();
        MetaGetAribArea metaArea = null;
        MetaDataRepository repository = new MetaDataRepository();

        try {
            metaArea = repository.fetchAribArea(CountryType.JPN.toString());
        } catch (DradaTecException e) {
            response.setErrorCode(e.getErrorCode());
        }

        if (metaArea != null) {
            areas.addAll(metaArea.areas);
        }

        return response.getErrorCode();
    }

    @Override
    public Response.ResultCode doInBackground(Void... params) {
        ArrayList<MetaGetAribArea.AribArea> areas = new ArrayList<>();
        Response.ResultCode resultCode = fetchAribAreas(areas);

        // Called from doInBackground, so the callback runs off the main thread, and it gets an
        // empty list when the fetch failed.
        callback.onAreasLoaded(areas);
        return resultCode;
    }

    @Override
    public void onPostExecute(Response.ResultCode result) {
        super.onPostExecute(result);

        // When the activity is finishing, the dialog is left as it is and onResult is not called.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        callback.onResult(result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        if (!showProgress) {
            return;
        }

        // Reuses a dialog already assigned to the field and creates one only when none is set.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }

        progressDialog.show();
    }
}
