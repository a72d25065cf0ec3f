/*
 * Hosts the pager of tabs for one cast member. It loads the member's MetaCastInfo and then their
 * recommendations, and refreshes the pager with each result. onCreateView reads the cast id and
 * name, builds or copies the CastPagerAdapter, records its initial position and sets up the pager.
 * onStart registers a local receiver for the image-loaded broadcast and starts the load.
 * CastInfoTask fetches the info off the UI thread through a service chosen from the arguments; on
 * OK it chains RecommendationsTask. Both results go through showResult, which pushes the current
 * state into the adapter and keeps the visible page. Results and Facebook sign-in outcomes also
 * travel as messages on messageHandler.
 */
package com.draratro.tvsideview.functions.detail.cast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draratro.beamly.R;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.tvsideview.common.config.DetailConfig.Service;
import com.draratro.tvsideview.common.csx.calutil.SignInGateway;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.ItemType;
import com.draratro.tvsideview.common.csx.dradatec.gnproxy.DradaTecGnproxyClient;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.tv.program.GridProgramService;
import com.draratro.tvsideview.common.epg.helper.EpgContextHelper;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.DetailViewPagerBaseFragment;
import com.draratro.tvsideview.util.ResultCodeMessages;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.txp.csx.dradatec.MetaCastInfo;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.csx.dradatec.Response.ResultCode;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.Arrays;

public class CastTabsFragment extends DetailViewPagerBaseFragment
{

    /**
     * Sent by CastDetailFragment when its thumbnail load ends.
     */
    static final String FINISH_LOAD_ACTION = "com.draratro.local.broadcast.action.FINISH_LOAD_CAST_IMAGE";

    private static final String TAG2 = CastTabsFragment.class.getSimpleName();
    /**
     * The what-codes for messages posted to messageHandler.
     */
    private static final int MSG_LOGIN_ERROR = 3;
    private static final int MSG_LOGIN_SUCCESS = 5;
    private static final int MSG_RESULT = 6;
    /**
     * Provider name passed to the gnproxy client for the Gracenote-backed services.
     */
    private static final String PROVIDER_GRACENOTE = "gracenote";

    /**
     * Taken from the adapter at view creation. It is applied once, on the first OK result.
     */
    private int initialTab;
    CastPagerAdapter pagerAdapter;

    private String castId;
    private String castName;
    /**
     * Set true when RecommendationsTask delivers, even if that fetch threw. Passed to the adapter
     * on each refresh.
     */
    private boolean recommendationsLoaded;
    /**
     * Keeps initialTab from being reapplied on later results, such as the recommendations refresh.
     */
    private boolean firstLoad = true;

    private BroadcastReceiver finishReceiver;
    /**
     * Written by CastInfoTask on a worker thread. Once set, startCastLoad skips the fetch and
     * reports OK straight away.
     */
    private MetaCastInfo castInfo;

    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new CastTabsHandler(this);

    @Override
    protected FragmentStatePagerAdapter createPagerAdapter()
    {
        // Returns the current field as it stands, with no new adapter built here.
        return pagerAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        castId = getArguments().getString("cast_detail_id_key");
        castName = getArguments().getString("cast_detail_name_key");

        final View v = super.onCreateView(inflater, getContentContainer(), savedInstanceState);

        // functionBar is used right after the base onCreateView, which has to provide it.
        functionBar.prepare();

        clearViews();
        // The adapter must exist before getInitialPosition and setupPager below.
        shareContent();

        initialTab = pagerAdapter.getInitialPosition();

        setupPager(pagerAdapter);

        return v;
    }

    private void shareContent()
    {
        if (pagerAdapter != null)
        {
            // When the view is recreated, the new adapter is built from the previous one instead
            // of from the arguments.
            pagerAdapter = new CastPagerAdapter(pagerAdapter);
        }
        else
        {
            pagerAdapter = new CastPagerAdapter(getChildFragmentManager(),
                    fragmentActivity,
                    getArguments(),
                    castInfo);
        }
    }

    @Override
    public void onStart()
    {
        Logger.debug(TAG2, "onStart");
        super.onStart();

        // Registered on every onStart and removed in onStop, so broadcasts arrive only while the
        // fragment is started.
        finishReceiver = new FinishReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_LOAD_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(finishReceiver, filter);

        // Runs on each start; a cached castInfo makes it finish at once.
        startCastLoad(getArguments());
    }

    @Override
    public void onStop()
    {
        Logger.debug(TAG2, "onStop");

        if (finishReceiver != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }

        super.onStop();
    }

    @Override
    public void onPause()
    {
        Logger.debug(TAG2, "onPause");
        super.onPause();
    }

    private void clearViews()
    {
        // Shares this cast member as a contributor item, with the id and name taken from the
        // arguments.
        shareItem(castId, castName, null, ItemType.CONTRIBUTOR);
    }

    @Override
    protected void dispatchOnUi(boolean block)
    {
        super.dispatchOnUi(block);
        // Runs with true before a fetch and false after each delivery, refreshing the function bar
        // each time.
        refreshFunctionBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String servieName = null;
        if (data != null)
        {
            servieName = data.getStringExtra("service");
        }

        // Only request code 1 with a "service" extra matching the Facebook auth value is handled.
        // Other results are ignored.
        if (requestCode == 1 && SignInGateway.CsxAuth.FACEBOOK.value().equals(servieName))
        {
            if (resultCode == Activity.RESULT_OK)
            {
                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_LOGIN_SUCCESS));
            }
            else
            {
                // The error message's string resource id travels as the message's obj.
                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_LOGIN_ERROR, R.string.IDMR_TEXT_LOGIN_ERROR));
            }
        }
    }

    private void postResult(ResultCode resultCode)
    {
        // Posts the code as MSG_RESULT instead of calling showResult directly.
        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_RESULT, resultCode));
    }

    private void showResult(ResultCode code)
    {
        // A non-OK code and a null code both end with the cannot-get-contents error and the
        // progress hidden. They differ only in the toast.
        if (null != code && code != ResultCode.OK)
        {
            if (isViewDestroyed())
            {
                return;
            }

            final String msg = ResultCodeMessages.getMessage(fragmentActivity.getApplicationContext(), code);
            ToastHelper.show(fragmentActivity.getApplicationContext(), msg, Toast.LENGTH_SHORT);

            hideProgress();
            showError(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);
        }
        else if (null == code)
        {
            if (isViewDestroyed())
            {
                return;
            }

            ToastHelper.show(fragmentActivity.getApplicationContext(), R.string.IDMR_TEXT_CAUTION_NETWORK_SHORT_STRING, Toast.LENGTH_SHORT);

            hideProgress();
            showError(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);
        }
        else
        {
            // The OK path remembers the page, pushes the arguments, castInfo and recommendation
            // flag into the adapter, reruns setupPager, and restores the page. For example, a user
            // on page 2 when recommendations arrive stays on page 2.
            if (pagerAdapter != null)
            {
                // Cleared because setupPager runs again below with the same pager.
                viewPager.clearOnPageChangeListeners();
                final int currentIdx = getCurrentPage();

                pagerAdapter.updateArguments(getArguments());
                pagerAdapter.setCastInfo(castInfo);
                pagerAdapter.setRecommendationsLoaded(recommendationsLoaded);
                pagerAdapter.notifyDataSetChanged();

                setupPager(pagerAdapter);
                setCurrentPage(currentIdx, false);
            }
            if(firstLoad)
            {
                // Runs after the page restore, so on the first OK the initial tab wins over the
                // remembered page.
                setCurrentPage(initialTab, false);
                firstLoad = false;
            }
        }
    }

    private void startCastLoad(Bundle data)
    {
        // A missing service makes CastInfoTask return null, which shows the network-caution toast.
        final Service service = (Service) data.getSerializable("service");
        Logger.debug(TAG2, "Service : "+(service != null ? service.name() : null));

        if (castInfo == null)
        {
            // The activity goes in as the context; when it is null, the task returns null.
            final CastInfoTask task = new CastInfoTask(castId, service, getActivity());
            task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
        }
        else
        {
            // If info is already cached, end immediately
            postResult(ResultCode.OK);
            // With cached info there is no task, so the pager and progress views are switched
            // here.
            if (!viewPager.isShown())
            {
                viewPager.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An inner class: it writes the fragment's castInfo and calls the fragment's UI methods.
     */
    class CastInfoTask extends AsyncTask<Void, Void, ResultCode>
    {
        private final String castId;
        private final Service service;
        private final Context context;

        public CastInfoTask(String castId, Service service, Context context)
        {
            super();
            this.castId = castId;
            this.service = service;
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground.
            dispatchOnUi(true);
        }

        @Override
        protected ResultCode doInBackground(Void... params)
        {
            return loadCastInfo(params);
        }

        /**
         * Returns null when there is no context or service, and for any other service. A
         * DradaTecException returns its error code. EPG uses the grid service, and both
         * Gracenote-backed services use the gnproxy client.
         */
        protected ResultCode loadCastInfo(Void... params)
        {
            ResultCode resultCode = null;

            if(context != null)
            {
                final GridProgramService gridService = new GridProgramService();
                final DradaTecGnproxyClient dradaTecGnproxyClient = new DradaTecGnproxyClient(context);
                final Response response = new Response();

                try
                {
                    if(service == null)
                    {
                        return resultCode;
                    }

                    switch(service)
                    {
                        case EPG:
                            // EPG uses the grid service; both Gracenote-backed services go through
                            // gnproxy.
                            castInfo = gridService.fetchCastInfo(castId);
                            break;
                        case METAUXPF_SP_GN:
                            castInfo = dradaTecGnproxyClient.fetchCastInfo(PROVIDER_GRACENOTE, castId);
                            break;
                        case DYNAMIC_VOD:
                            castInfo = dradaTecGnproxyClient.fetchCastInfo(PROVIDER_GRACENOTE, castId);
                            break;
                        default:
                            return resultCode;
                    }
                }
                catch(DradaTecException e)
                {
                    Logger.error(TAG2, e);
                    // The exception's error code becomes the result, so showResult shows that
                    // code's message.
                    return e.getErrorCode();
                }

                if(!TextUtils.isEmpty(castName))
                {
                    // Applies the same rule as CastDetailFragment: a non-empty name from the
                    // arguments replaces the fetched name.
                    castInfo.name = castName;
                }

                resultCode = response.getErrorCode();
            }

            return resultCode;
       }

        @Override
        protected void onPostExecute(ResultCode result)
        {
            deliverResult(result);
        }

        protected void deliverResult(ResultCode result)
        {
            super.onPostExecute(result);
            // Results that arrive after the activity has gone or is finishing are dropped.
            if (getActivity() != null && !getActivity().isFinishing())
            {
                showResult(result);
                dispatchOnUi(false);

                // Recommendations are fetched only after an OK cast-info result. The second task's
                // result then refreshes the pager again.
                if(result != null && result == ResultCode.OK)
                {
                    // Retrieve recommendations
                    final RecommendationsTask task = new RecommendationsTask(castId, getActivity());
                    task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
                }


            }
        }
    }

    /**
     * Also an inner class. It adds recommendations to the castInfo that CastInfoTask loaded.
     */
    class RecommendationsTask extends AsyncTask<Void, Void, ResultCode>
    {
        private final String castId;
        private final Context context;

        public RecommendationsTask(String castId, Context context)
        {
            super();
            this.castId = castId;
            this.context = context;
        }

        @Override
        protected ResultCode doInBackground(Void... params)
        {
            return loadRecommendations(params);
        }

        protected ResultCode loadRecommendations(Void... params)
        {
            ResultCode resultCode = null;

            if(context != null)
            {
                final GridProgramService gridService = new GridProgramService();
                final String areaCode = EpgContextHelper.getAreaCode(context);
                final Response response = new Response();

                try
                {
                    // Capped at fifty for the single area code from EpgContextHelper. A
                    // DradaTecException is only logged, and the result is still delivered.
                    castInfo.recommendations = gridService.fetchCastRecommendations(castId, Arrays.asList(areaCode), LimitType.FIFTY, null);
                }
                catch(DradaTecException e)
                {
                    Logger.error(TAG2, e);
                }

                resultCode = response.getErrorCode();
            }

            return resultCode;
       }

        @Override
        protected void onPostExecute(ResultCode result)
        {
            deliverResult(result);
        }

        protected void deliverResult(ResultCode result)
        {
            super.onPostExecute(result);
            if (getActivity() != null && !getActivity().isFinishing())
            {
                // Set before showResult so this refresh hands the adapter true.
                recommendationsLoaded = true;
                showResult(result);
                dispatchOnUi(false);
            }
        }


    }

    private class FinishReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null)
            {
                return;
            }
            if (action.equals(FINISH_LOAD_ACTION))
            {

            }
        }
    }
}
