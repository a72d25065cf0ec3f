/*
 * Hosts the cast detail pager and loads the data it shows. onCreateView reads the cast id and name
 * and builds a CastPagerAdapter. onStart registers a local receiver for FINISH_LOAD_CAST_IMAGE and
 * calls loadCastInfo; onStop unregisters it. Without a held MetaCastInfo, CastInfoLoadTask fetches
 * one in the background using the "service" argument, and on OK starts RecommendationLoadTask,
 * which writes recommendations into that same object and sets dataReceived. Each stage ends in
 * showResult, which on success pushes the data into the adapter and reattaches it on the current
 * page, and otherwise shows a toast and a not-found message.
 */
package cast.detail;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.channel.impl.ChannelHashLoader;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.csx.dradatec.gnproxy.DradaTecGnproxyClient;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.tv.program.TvProgramApi;
import com.draratro.tvsideview.functions.DetailPageFragment;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.csx.dradatec.MetaCastInfo;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.Arrays;

public class CastDetailHostFragment extends DetailPageFragment {

    /** タグ */
    public static final String TAG = CastDetailHostFragment.class.getSimpleName();
    /**
     * Built by createPagerAdapter4 and returned from createPagerAdapter; null until
     * createPagerAdapter4 has run.
     */
    public CastPagerAdapter pagerAdapter;

    /** 画像取得した時のイベント名 */
    public static final String FINISH_LOAD_CAST_IMAGE = "com.draratro.local.broadcast.action.FINISH_LOAD_CAST_IMAGE";
    /** GraceNote 番組表 */
    public static final String METAUXPF_SERVICE_GRACENOTE = "gracenote";

    /**
     * Message code whose obj is a string resource id as an Integer, or null for no text.
     */
    public static final int TOAST = 3;
    /** 初期ロード中 */
    public boolean firstLoad = true;
    public String castId;
    /**
     * Written by CastInfoLoadTask on a worker thread and read in showResult on the handler and
     * main threads.
     */
    public MetaCastInfo castInfo;
    /** データ受信済み */
    public boolean dataReceived;
    // 有名人名
    public String castName;
    /**
     * The adapter's start position, which is the detail page index: 1 with two pages, 0 with one.
     */
    public int initialPosition;
    public static final int RELATED_DATA_RECEIVED = 6;

    @SuppressLint("HandlerLeak")
    public final Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case TOAST:
                // Toastメッセージ表示
                if (isViewDestroyed()) {
                    break;
                }

                String toastText = null;
                if (msg.obj != null) {
                    toastText = getResources().getString((Integer)msg.obj);
                }
                ToastUtil.showToast(activity.getApplicationContext(), toastText, Toast.LENGTH_SHORT);
                break;
            case RELATED_DATA_RECEIVED:
                // Carries the Response.ResultCode that postResult put in obj.
                showResult((Response.ResultCode)msg.obj);
            default:
                break;
            }

        }
    };
    /** finish receiver */
    public BroadcastReceiver finishReceiver;

    @Override
    public FragmentStatePagerAdapter createPagerAdapter() {
        return pagerAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // castId is the key both load tasks query with; castName later overrides the fetched name.
        castId = getArguments().getString("cast_detail_id_key");
        castName = getArguments().getString("cast_detail_name_key");
        View view = super.onCreateView(inflater, inflateContainer(), savedInstanceState);
        functionBar.hideBar();
        // Must run before getStartPosition and setAdapter below, which both use pagerAdapter.
        createPagerAdapter4();
        initialPosition = pagerAdapter.getStartPosition();
        setAdapter(pagerAdapter);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {

        super.onStart();

        // 画像取得処理終了レシーバを登録
        finishReceiver = new CastImageFinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_LOAD_CAST_IMAGE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(finishReceiver, filter);

        // 有名人情報を設定
        loadCastInfo(getArguments());
    }

    @Override
    public void onStop() {
        // レシーバの登録解除
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(finishReceiver);
            // Nulled so a second onStop does not unregister the receiver again.
            finishReceiver = null;
        }
        super.onStop();
    }

    public final void createPagerAdapter4() {
        // A second call copies the existing adapter, keeping its cached page fragments and
        // castInfo; the first call builds one from the child fragment manager and the current
        // castInfo.
        if (pagerAdapter != null) {
            pagerAdapter = new CastPagerAdapter(pagerAdapter);
        } else {
            pagerAdapter = new CastPagerAdapter(getChildFragmentManager(), activity, getArguments(), castInfo);
        }
    }

    /**
     * 有名人情報をMetaUxPFから取得
     * @param args 引数アトリビュート
     */
    public final void loadCastInfo(Bundle args) {

        // May be null; CastInfoLoadTask then returns null, which showResult treats as an unknown
        // error.
        DetailConfig.Service service = (DetailConfig.Service)args.getSerializable("service");
        if (service != null) {
            service.name();
        }

        if (castInfo == null) {
            // AsyncTaskの開始
            CastInfoLoadTask loadTask = new CastInfoLoadTask(castId, service, getActivity());
            // Runs on the shared thread pool executor rather than AsyncTask's default serial one.
            loadTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
        } else {
            // すでにCastInfoを取得してる場合は
            postResult(Response.ResultCode.OK);

            // Shows the pager and hides the empty view if the pager is not visible yet.
            if (!viewPager.isShown()) {
                // アイコン領域非表示にフレーム領域表示
                viewPager.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 結果待受レシーバ
     */
    public class CastImageFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals(FINISH_LOAD_CAST_IMAGE)) {
            }
        }
    }

    /**
     * Async Task : 有名人情報取得処理
     */
    public class CastInfoLoadTask extends AsyncTask<Void, Void, Response.ResultCode> {
        public final String castId;
        public final DetailConfig.Service service;
        public final Context context;

        /**
         * コンストラクタ
         * @param castId 表示する有名人のID
         * @param service サービス
         * @param context コンテキスト
         */
        public CastInfoLoadTask(String castId, DetailConfig.Service service, Context context) {
            super();
            this.castId = castId;
            this.service = service;
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before the fetch, showing the empty state while loading.
            showEmptyState(true);
        }

        @Override
        public Response.ResultCode doInBackground(Void... voids) {
            // 有名人情報の取得
            if (context == null) {
                // A null result makes showResult show the generic no-result toast.
                return null;
            }
            TvProgramApi api = new TvProgramApi();
            DradaTecGnproxyClient api4 = new DradaTecGnproxyClient(context);

            Response response = new Response();
            try {
                if (service == null) {
                    // A null service, like any unlisted service below, yields null and the
                    // unknown-error path.
                    return null;
                }
                switch (service){
                    // EPG queries TvProgramApi; the other two services both use the proxy client
                    // with the same fixed service string and the cast id.
                    case EPG:
                        castInfo = api.getCastInfo(castId);
                        break;
                    case METAUXPF_SP_GN:
                        castInfo = api4.fetchMetaCastInfo("gracenote",castId);
                        break;
                    case DYNAMIC_VOD:
                        castInfo = api4.fetchMetaCastInfo("gracenote",castId);
                        break;
                    default:
                        return null;
                }
            } catch (DradaTecException e) {
                // The exception's error code becomes the result, so showResult shows the matching
                // error message.
                return e.getErrorCode();
            }
            if (!TextUtils.isEmpty(castName)) {
                // A non-empty requested name replaces the fetched one before any view reads it.
                castInfo.name = castName;
            }
            return response.getErrorCode();
        }

        @Override
        public void onPostExecute(Response.ResultCode result) {
            super.onPostExecute(result);

            // Skips all UI work when the activity is gone or finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            showResult(result);

            // 進捗ダイアログを非表示
            showEmptyState(false);

            // Only an OK result starts the recommendations fetch, so the pager is first filled
            // without related items and filled again when that task ends.
            if (result != null && result == Response.ResultCode.OK) {

                new RecommendationLoadTask(castId, getActivity()).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
            }
        }
    }

    /**
     * Three outcomes: a non-OK code shows its mapped message, null shows the generic toast, and OK
     * refreshes the adapter; both failure paths also replace the empty view with the not-found
     * message.
     */
    public final void showResult(Response.ResultCode result) {
        if (result != null && result != Response.ResultCode.OK) {
            // error response
            if (isViewDestroyed()) {
                return;
            }

            String message = ErrorMessages.getResponseErrorMessage(activity.getApplicationContext(), result);
            ToastUtil.showToast(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
            hideEmptyView();
            showMessage(R.string.msg_info_not_found_programs);

        } else if (result == null) {
            if (isViewDestroyed()) {
                return;
            }
            // unknown errors
            ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_no_result, Toast.LENGTH_SHORT);
            hideEmptyView();
            showMessage(R.string.msg_info_not_found_programs);
        } else {
            if (pagerAdapter != null) {
                // The page index is read before setAdapter and restored without animation
                // afterwards, so a refresh keeps the user on the same page.
                viewPager.clearOnPageChangeListeners();
                int position = getCurrentPage();
                pagerAdapter.setArguments(getArguments());
                // setCastInfo also rebuilds the related items from castInfo.recommendations.
                pagerAdapter.setCastInfo(castInfo);
                pagerAdapter.setDataReceived(dataReceived);
                pagerAdapter.notifyDataSetChanged();
                setAdapter(pagerAdapter);
                setCurrentPage(position, false);
            }

            // Only the first success jumps to the detail page; later refreshes keep whatever page
            // is current.
            if (firstLoad) {
                setCurrentPage(initialPosition, false);
                firstLoad = false;
            }
        }
    }

    /**
     * post result
     * @param result code
     */
    public final void postResult(Response.ResultCode result) {
        // Queued on uiHandler, so showResult runs on the handler's thread, not the caller's.
        uiHandler.sendMessage(uiHandler.obtainMessage(RELATED_DATA_RECEIVED, result));
    }

    /**
     * Async Task : 関連情報取得処理
     */
    public class RecommendationLoadTask extends AsyncTask<Void, Void, Response.ResultCode> {
        public final String castId;
        public final Context context;

        /**
         * コンストラクタ
         * @param castId 表示する有名人のID
         * @param context コンテキスト
         */
        public RecommendationLoadTask(String castId, Context context) {
            super();
            this.castId = castId;
            this.context = context;
        }

        @Override
        public Response.ResultCode doInBackground(Void... voids) {
            // 有名人情報の取得
            if (context == null) {
                return null;
            }
            TvProgramApi api = new TvProgramApi();

            // The single stored channel hash is wrapped in a one-element list for the request.
            String channelHash = ChannelHashLoader.loadChannelHash(context);
            String[] channelHashs = new String[] {
                    channelHash
            };

            Response response = new Response();
            try {
                // Writes into the shared castInfo from the worker thread, with a limit of FIFTY;
                // on DradaTecException the recommendations stay as they were and the task still
                // returns the response code.
                castInfo.recommendations = api.getRecommendations(castId, Arrays.asList(channelHashs), LimitType.FIFTY, null);
            } catch (DradaTecException e) {
            }

            return response.getErrorCode();
        }

        @Override
        public void onPostExecute(Response.ResultCode result) {
            super.onPostExecute(result);

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // Set even when no recommendations came back, so the related page is told the data has
            // arrived.
            dataReceived = true;

            showResult(result);
            // 進捗ダイアログを非表示
            showEmptyState(false);
        }
    }

    @Override
    public void showEmptyState(boolean isEmpty) {
        super.showEmptyState(isEmpty);
        // Each change of empty state also hides the detail bar.
        hideDetailBar();
    }
}
