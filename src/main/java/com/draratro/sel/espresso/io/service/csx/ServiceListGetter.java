/*
 * Supplies search services either from a raw JSON resource bundled with the app or through
 * DradaTecServiceLoader on a background task. getServiceList() chooses by placement. The two
 * TopPicks placements always use the loader. Other placements read the raw file and fall back to
 * the loader only when the file maps to a null array; the file path reports on the calling thread.
 * getServiceListFromFile() is the synchronous variant used by GetCrossSearch, and it turns any
 * failure into an empty list.
 */
package com.draratro.sel.espresso.io.service.csx;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.metafrontclient.util.JSON;
import com.draratro.tvsideview.common.CommonStringIds;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.search.ServiceList;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.util.ThreadPoolExecutorWrapper;

import dial.devices.DialDeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.dradatec.DradaTecService;
import app.dradatec.DradaTecServiceLoader;

/**
 * Supplies DradaTec services, either from the bundled raw JSON file or through the loader.
 */
public class ServiceListGetter {


    private static final String TAG = "ServiceListGetter";

    private final DradaTecServiceLoader mClient;
    private Context mContext;
    private ActionLogUtil.Placement mServiceType;
    private int mTabIndex;

    /**
     * Both constructors query the DIAL devices once for the loader. The one-argument form uses
     * placement CSS and leaves the tab index at 0.
     */
    public ServiceListGetter(Context context, ActionLogUtil.Placement placement, int tabIndex) {
        mContext = context;
        mClient = new DradaTecServiceLoader(context, DialDeviceInfo.listDialDevices(context));
        mServiceType = placement;
        mTabIndex = tabIndex;
    }

    public ServiceListGetter(Context context) {
        mContext = context;
        mClient = new DradaTecServiceLoader(context, DialDeviceInfo.listDialDevices(context));
        mServiceType = ActionLogUtil.Placement.CSS;
    }

    private int getServiceListFileId(){
        return CommonStringIds.ServiceListFile.RESOURCE_ID;
    }

    /**
     * Reads the whole resource as UTF-8 and joins the lines without separators; line breaks are
     * only whitespace between JSON tokens, so the text still decodes. The decoded ResultArray is
     * mapped against the current DIAL devices, and the result may be null.
     */
    @Nullable
    private DradaTecService[] getServicesFromResources(int resourceId) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStream inputStream = mContext.getResources().openRawResource(resourceId);
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
        String str;
        while ((str = in.readLine()) != null) {
            sb.append(str);
        }
        in.close();
        ResultArray result = JSON.decode(sb.toString(), ResultArray.class);
        return DradaTecService.ServiceMapper.toServiceArray(result, DialDeviceInfo.listDialDevices(mContext),
                true);
    }

    /**
     * Results reach the listener through exactly one of its methods on each path shown, and a null
     * listener simply receives nothing.
     */
    public void getServiceList(ResultListener listener) {
        // TopPicks時にres/raw.xxxxsは読み込まない
        if (mServiceType == ActionLogUtil.Placement.TOPPICKS_FIRST_LAYER
                || mServiceType == ActionLogUtil.Placement.TOPPICKS_SECOND_LAYER
        ) {
            InnerServiceListGetterTask task = new InnerServiceListGetterTask(mClient, listener, mServiceType, mTabIndex);
            task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
        } else {
            int resourceId = getServiceListFileId();
            DradaTecService[] services = null;
            try {
                services = getServicesFromResources(resourceId);
            } catch (IOException e) {
                // After this error report the request ends here, so the loader does not run.
                if (listener != null) {
                    Response errorResponse = new Response();
                    errorResponse.setErrorCode(Response.ResultCode.InvalidParameter);
                    listener.onError(errorResponse);
                }
                return;
            }
            // A file that maps to a null array hands the request to the loader task, as in the
            // TopPicks case.
            if (services != null) {
                if (listener != null) {
                    listener.onComplete(ServiceList.toServiceList(services));
                }
            } else {
                InnerServiceListGetterTask task = new InnerServiceListGetterTask(mClient, listener, mServiceType, mTabIndex);
                task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
            }
        }
    }

    /**
     * An IOException and a null array both yield an empty list, so callers never see null.
     */
    public ServiceList getServiceListFromFile() {
        DradaTecService[] services = null;
        int resourceId = getServiceListFileId();
        try {
            services = getServicesFromResources(resourceId);
        } catch (IOException e) {
        }
        if (services != null) {
            return ServiceList.toServiceList(services);
        } else {
            return new ServiceList();
        }
    }

    public interface ResultListener {

        void onComplete(ServiceList serviceList);

        void onCancelled();

        void onError(Response response);
    }

    /**
     * Runs the loader in doInBackground on the shared executor and reports from onPostExecute or
     * the cancel hooks, which AsyncTask runs on the main thread.
     */
    public static class InnerServiceListGetterTask extends AsyncTask<Void, Void, Result> {

        private final DradaTecServiceLoader client;
        private final ResultListener listener;
        private ActionLogUtil.Placement serviceType;
        private final int tabIndex;

        public InnerServiceListGetterTask(DradaTecServiceLoader client, ResultListener listener, ActionLogUtil.Placement serviceType, int tabIndex) {
            this.client = client;
            this.listener = listener;
            this.serviceType = serviceType;
            this.tabIndex = tabIndex;
        }

        @Override
        public Result doInBackground(Void... unused) {
            Result result = new Result();
            // The loader writes its status into result.response. Services are kept only when that
            // code is OK and the array is non-null, so an OK response with a null array reaches
            // onComplete with null services.
            DradaTecService[] services = client.loadServiceItems(result.response, serviceType, tabIndex);
            if (result.response.getErrorCode() == Response.ResultCode.OK && services != null) {
                result.services = ServiceList.toServiceList(services);
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            // A cancelled task reports through onCancelled, so no result or error is delivered
            // here.
            if (isCancelled()) {
                return;
            }

            // doInBackground shown never returns null, but a null result is still mapped to an
            // ApplicationException error.
            if (result == null) {
                Response errorResponse = new Response();
                errorResponse.setErrorCode(Response.ResultCode.ApplicationException);
                onError(errorResponse);
                return;
            }

            if (result.response.getErrorCode() != Response.ResultCode.OK) {
                onError(result.response);
                return;
            }

            onComplete(result.services);
        }

        private void onComplete(ServiceList serviceList) {
            if (listener != null) {
                listener.onComplete(serviceList);
            }
        }

        private void onError(Response response) {
            if (listener != null) {
                listener.onError(response);
            }
        }

        @Override
        public void onCancelled() {
            if (listener != null) {
                listener.onCancelled();
            }
        }

        @Override
        public void onCancelled(Result result) {
            if (listener != null) {
                listener.onCancelled();
            }
        }
    }

    /**
     * The response is created in the constructor and is never null; services stays null unless the
     * load succeeded.
     */
    public static class Result {
        public Response response;
        public ServiceList services;

        public Result() {
            response = new Response();
        }
    }
}
