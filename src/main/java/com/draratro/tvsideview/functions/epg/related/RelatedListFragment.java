/*
 * Shows a list of EPG related programs passed in through the fragment arguments, and fills in each
 * entry's count and state from a remote lookup. onCreateView binds the argument list to the
 * adapter. onStart starts a RelatedContentInfoLoader for all content ids, or reuses earlier
 * results. The loader callbacks hand results to postResults, which posts a RelatedResultRunnable
 * to the UI handler. updateResults then writes matching counts and states into the shared
 * RelatedParceItem objects and refreshes the adapter. Tapping a row goes through openRelatedItem
 * to the detail screen, and onDestroyView cancels any pending load.
 */
package com.draratro.tvsideview.functions.epg.related;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.db.EpgDatabase;
import com.draratro.tvsideview.common.epg.model.EpgProgram;
import com.draratro.tvsideview.common.launcher.ProgramViewRequest;
import com.draratro.tvsideview.common.launcher.ViewActionLogger;
import com.draratro.tvsideview.common.network.api.ResponseStatus;
import com.draratro.tvsideview.common.network.api.client.rest.listener.RelatedContentInfoListener;
import com.draratro.tvsideview.common.network.api.client.rest.model.RelatedContentInfo;
import com.draratro.tvsideview.common.network.content.info.RelatedContentInfoLoader;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.detail.BaseRelatedFragment;
import com.draratro.tvsideview.functions.sns.login.SnsLoginUtil;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * EPG関連番組リスト表示用Fragment
 */
public class RelatedListFragment extends BaseRelatedFragment implements RelatedContentInfoListener {

    private static final String TAG = RelatedListFragment.class.getSimpleName();

    private RelatedContentInfoLoader loader;

    /**
     * The list from the arguments, held by reference by the adapter as well. It is null before
     * onCreateView, when no arguments were given, and after onDestroyView.
     */
    private ArrayList<EpgRelatedParceItem> relatedItems;

    private RelatedListAdapter adapter;

    /**
     * The last delivered lookup results. They stay set across view recreation so onStart can reuse
     * them instead of loading again, and they become an empty list after a failure.
     */
    private List<RelatedContentInfo> results;

    /**
     * レイアウトを画面に設定
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");

        View v = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            Logger.debug(TAG, "no data.");
        } else {
            relatedItems = args.getParcelableArrayList("related_arg_data");

            adapter = new RelatedListAdapter(this, v.getContext(), relatedItems);

            getRelatedListView().setAdapter(adapter);
            getRelatedListView().setOnItemClickListener(new RelatedItemClickListener(this));
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new load starts only when nothing has been received yet and there are items to look
        // up. Otherwise the stored results are posted again; with no items this ends in the
        // no-contents message.
        if (results == null && relatedItems != null) {
            setProgressVisible(true);

            String token = SnsLoginUtil.getAccessToken(getActivity());
            loader = new RelatedContentInfoLoader();
            // The ids are passed in list order, and this fragment receives the answer through
            // onSuccess or onFailure.
            loader.load(token, collectContentIds(relatedItems), this);
        } else {
            postResults(results, ResponseStatus.SUCCESS);
        }
    }

    @Override
    public void onFailure(ResponseStatus status) {
        // A failure is posted with null results. updateResults turns these into an empty list, so
        // the rows keep their existing counts.
        postResults(null, status);
    }

    @Override
    public void onSuccess(List<RelatedContentInfo> itemList) {
        postResults(itemList, ResponseStatus.SUCCESS);
    }

    private void postResults(List<RelatedContentInfo> responses, ResponseStatus status) {
        Handler handler = getUiHandler();
        // With no UI handler the results are dropped and the progress indicator stays as it is.
        if (handler != null) {
            handler.post(new RelatedResultRunnable(this, responses, status));
        }
    }

    final void updateResults(List<RelatedContentInfo> responses, ResponseStatus status) {
        setProgressVisible(false);

        // This check runs first, so an empty or missing argument list shows the no-contents
        // message even when the lookup succeeded.
        if (relatedItems == null || relatedItems.size() == 0) {
            showMessage(R.string.IDMR_TEXT_THERE_IS_NO_CONTENTS);
            return;
        }

        results = responses;
        if (results == null) {
            results = Collections.emptyList();
        }

        // This is a shallow copy: its entries are the same objects as in relatedItems, so setCount
        // and setState below change what the adapter shows. Removing matched entries only shrinks
        // the copy, so later responses scan fewer items.
        ArrayList<EpgRelatedParceItem> copyRelatedItems = new ArrayList<EpgRelatedParceItem>(relatedItems);
        if (responses != null && responses.size() > 0) {
            for (RelatedContentInfo response : responses) {
                for (EpgRelatedParceItem relatedParcelItem : copyRelatedItems) {
                    // Example: with items A, B, C and responses for C then A, C is updated and
                    // removed on the first pass, leaving A, B. A is then matched at the first
                    // position. A response whose id matches no remaining item changes nothing.
                    if (relatedParcelItem.getRelatedItem().getContentId().compareTo(response.contentId) == 0) {
                        relatedParcelItem.getRelatedItem().setCount("" + response.count);
                        relatedParcelItem.getRelatedItem().setState(response.state);

                        copyRelatedItems.remove(relatedParcelItem);
                        // Leaving the inner loop right after the removal is required, because
                        // continuing a for-each over a list that was just modified would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        showListView();
    }

    private String[] collectContentIds(ArrayList<EpgRelatedParceItem> items) {
        String[] ids = new String[items.size()];
        int i = 0;
        for (EpgRelatedParceItem relatedItem : items) {
            // ids[i] lines up with items.get(i).
            ids[i] = new String(relatedItem.getRelatedItem().getContentId());
            i++;
        }
        return ids;
    }

    @Override
    public void onDestroyView() {
        relatedItems = null;
        adapter = null;
        // Cancelling needs a token read from the activity, so the cancel is skipped when the
        // fragment is already detached.
        if (loader != null && getActivity() != null) {
            String token = SnsLoginUtil.getAccessToken(getActivity());
            loader.cancel(token);
            loader = null;
        }
        super.onDestroyView();
    }

    final void openRelatedItem(int position) {
        // Negative positions are ignored.
        if (relatedItems == null || position < 0) {
            return;
        }

        EpgRelatedParceItem relatedParceItem = relatedItems.get(position);
        RelatedParceItem relatedItem = relatedParceItem.getRelatedItem();
        ParceAiring airing = relatedParceItem.getAiring();
        Logger.debug(TAG, "airing.getChannelid() = " + airing.getChannelId());
        // 選択された関連情報アイテムの詳細を開く
        String contentId = relatedItem.getContentId();
        String programTitle = relatedItem.getTitle();
        String iconId = relatedItem.getIconId();
        ProgramViewRequest request = new ProgramViewRequest(contentId, programTitle, iconId);
        ParceAiring plusAiring = airing;
        request.airing = plusAiring;

        String itemurl;
        itemurl = relatedItem.getItemUrl();
        request.itemUrl = itemurl;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewActionLogger.startDetail(activity, request, TVSideViewActionLogger.Placement.RELATED_CONTENT);
        }
    }

    /**
     * ParceAiringからチャンネル名を取得
     *
     * @return 取得したチャンネル名
     */
    private String findChannelName(ParceAiring airing) {
        // Finds the channel name by scanning every program in the EPG database for the first one
        // with the same channel id. It returns null when the airing has no channel id, the
        // fragment has no activity, the database returns no programs, or nothing matches.
        String channelid = airing.getChannelId();
        String channelName = null;

        if (channelid != null) {
            Activity activity = getActivity();
            if (activity != null) {
                EpgDatabase epg = new EpgDatabase(activity.getApplicationContext());
                List<EpgProgram> programs = epg.getPrograms();
                if (programs != null) {
                    for (EpgProgram program : programs) {
                        if (program.getChannelId() != null && channelid.compareTo(program.getChannelId()) == 0) {
                            channelName = program.getChannelName();
                            break;
                        }
                    }
                }
            }
        }
        return channelName;
    }

}
