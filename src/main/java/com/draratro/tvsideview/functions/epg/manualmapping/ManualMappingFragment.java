/*
 * Lets the user pick the channel that a stored channel maps to. It searches channel metadata
 * either by a query built from a URI and title or by a keyword, and lists up to twenty hits, each
 * tagged with the title of the program airing now. The search runs as an AsyncTask on a shared
 * executor: fetchChannels and loadChannels fill a task-local list on the worker thread, and
 * onSearchFinished copies it into channels and updates the views on the UI thread. updateChannel
 * rewrites the cached EPG channel list, replacing entries whose URI matches the chosen item. The
 * hosting activity must implement OnChannelSelectedListener.
 */
package com.draratro.tvsideview.functions.epg.manualmapping;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.csx.meta.entity.LimitType;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUtils;
import com.draratro.tvsideview.common.csx.dradatec2.tv.channel.ChannelService;
import com.draratro.tvsideview.common.csx.dradatec2.tv.program.GridProgramService;
import com.draratro.tvsideview.common.epg.channel.EpgChannelManager;
import com.draratro.tvsideview.common.epg.channel.EpgContextHelper;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.phone.R;
import com.draratro.txp.csx.dradatec.MetaEpgAiring;
import com.draratro.txp.csx.dradatec.MetaGetChannel;
import com.draratro.txp.csx.dradatec.MetaGetGridProgram;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class ManualMappingFragment extends Fragment {

    private static final String TAG = ManualMappingFragment.class.getSimpleName();

    private ArrayAdapter<ChannelItem> adapter;

    /**
     * Backing list for the adapter; it is created in onCreate, which runs before onCreateView, so
     * setupViews can hand it to the adapter.
     */
    ArrayList<ChannelItem> channels;

    OnChannelSelectedListener listener;

    private ProgressBar progressBar;

    private ListView listView;

    private TextView noMatchesView;

    /**
     * Built at construction with a reference to this fragment, so setupViews can attach it to the
     * list.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new ChannelItemClickListener(this);

    @Override
    public void onAttach(Activity activity) {
        Logger.debug(TAG, "onAttach");
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming the activity, rather than later when a channel is picked.
            listener = (OnChannelSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChannelSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manual_mapping_fragment, container, false);
        setupViews(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        channels = new ArrayList<ChannelItem>();
    }

    private void setupViews(View view) {

        adapter = new ChannelListAdapter(getActivity(), com.draratro.beamly.R.layout.ui_common_list_2_line_b, channels);

        listView = (ListView) view.findViewById(R.id.manual_mapping_listview);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        progressBar = (ProgressBar) view.findViewById(R.id.manual_mapping_progressbar);
        // The progress bar is shown until the search finishes; updateViewState hides it in either
        // case.
        progressBar.setVisibility(View.VISIBLE);
        noMatchesView = (TextView) view.findViewById(R.id.manual_mapping_no_matches_found_textview);
        noMatchesView.setText(com.draratro.beamly.R.string.IDMR_TEXT_NO_MATCHES_FOUND);
        noMatchesView.setVisibility(View.GONE);

        Bundle arguments = getArguments();
        // The arguments are expected to carry the search type plus either a URI or a keyword.
        final int type = arguments.getInt("manual_mapping_search_type_key");
        final String uri = arguments.getString("manual_mapping_uri_key");
        final String title = arguments.getString("manual_mapping_title_key");
        final String keyword = arguments.getString("manual_mapping_keyword_key");
        // search type 0 searches by URI, 1 by keyword
        if (type == 0 || type == 1) {
            // A URI search needs a non-empty URI, while a keyword search only rejects null, so an
            // empty keyword is still sent. On any of these errors no task starts and the progress
            // bar stays visible.
            if (type == 0 && TextUtils.isEmpty(uri)) {
                Logger.error(TAG, "uri is either null or empty");
            } else if (type == 1 && keyword == null) {
                Logger.error(TAG, "keyword == null");
            } else {
                new ChannelSearchTask(type, uri, title, keyword).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
            }
        } else {
            Logger.error(TAG, "type == " + type);
        }
    }

    class ChannelSearchTask extends AsyncTask<Void, Void, Void> {

        private final int searchType;

        private final String uri;

        private final String title;

        private final String keyword;

        /**
         * Results are gathered here on the worker thread and copied into channels only after the
         * task finishes, so the adapter's list is changed only on the UI thread.
         */
        private final ArrayList<ChannelItem> foundChannels = new ArrayList<ChannelItem>();

        public ChannelSearchTask(final int searchType, final String uri, final String title, final String keyword) {
            this.searchType = searchType;
            this.uri = uri;
            this.title = title;
            this.keyword = keyword;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A DradaTecException is swallowed, yet onPostExecute still runs, so a failed search
            // shows the no-matches text.
            Void channelList = null;
            try {
                channelList = fetchChannels(params);
            } catch (DradaTecException e) {
                // the search failed; the list stays empty
            }
            return channelList;
        }

        protected Void fetchChannels(Void... params) throws DradaTecException {
            // The query is built from uri and title even for a keyword search, where it goes
            // unused.
            final String queryString = DradaTecUtils.buildQuery(uri, title);
            MetaGetChannel response = null;

            // Both searches ask for at most twenty channels; any other type leaves response null,
            // so loadChannels adds nothing.
            if (searchType == 0) {
                response = new ChannelService().searchByQuery(queryString, LimitType.TWENTY);
            } else if (searchType == 1) {
                response = new ChannelService().searchByKeyword(keyword, LimitType.TWENTY);
            }

            // This runs on the worker thread and fills foundChannels; they reach channels and the
            // adapter only in onPostExecute on the UI thread.
            loadChannels(response, uri, foundChannels);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onSearchFinished(result);
        }

        /**
         * Appends the found channels after any already listed, then switches between the list and
         * the no-matches text.
         */
        protected void onSearchFinished(Void result) {
            super.onPostExecute(result);
            channels.addAll(foundChannels);
            updateViewState();
        }
    }

    /**
     * Refreshes the adapter first, then shows the list when it has entries or the no-matches text
     * when it is empty; the progress bar is hidden in both cases.
     */
    private void updateViewState() {
        adapter.notifyDataSetChanged();
        if (channels.isEmpty()) {
            listView.setVisibility(View.GONE);
            noMatchesView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noMatchesView.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    public interface OnChannelSelectedListener {
        void onChannelSelected();
    }

    /**
     * Turns each channel in the response into a ChannelItem that carries the searched uri, then
     * asks for the program grid of the user's EPG area to fill in what is airing now. Nothing is
     * added when the response is null. Titles are left unset when the fragment has no activity or
     * the grid request fails, but the items themselves are kept.
     */
    private void loadChannels(MetaGetChannel channelResponse, final String uri, List<ChannelItem> found) {
        if (channelResponse != null) {
            List<String> contexts = new ArrayList<String>();
            for (MetaGetChannel.channel ch : channelResponse.channels) {
                ChannelItem channel = new ChannelItem(ch.id, ch.gnid, ch.altnames_n8, ch.chnum, ch.altnames_full, ch.logourls, uri);

                found.add(channel);
            }

            FragmentActivity context = getActivity();
            if (context != null) {
                String epgAreaId = EpgContextHelper.getEpgAreaId(context);
                contexts.add(epgAreaId);

                MetaGetGridProgram gridProgram = null;
                Boolean isRampsOnly = false;
                SimpleDateFormat sdfDradaTec = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                sdfDradaTec.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Both the current time and calApi are read in UTC, and calApi is truncated to the
                // start of the current hour. A call at 14:37:12 therefore asks for the grid from
                // 14:00:00, with "3600" as the span argument.
                long currentTimeMillis = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
                Calendar calApi = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calApi.set(Calendar.MINUTE, 0);
                calApi.set(Calendar.SECOND, 0);
                calApi.set(Calendar.MILLISECOND, 0);

                try {
                    gridProgram = new GridProgramService().getGridProgram(contexts, calApi.getTime(), "3600", isRampsOnly);
                } catch (DradaTecException e) {
                    Logger.logException(e);
                }

                if (gridProgram != null) {
                    for (MetaGetGridProgram.Channel gridChannel : gridProgram.channels) {

                        ChannelItem channel = null;
                        // Linear search by id: the first found item with the same id takes the
                        // grid channel's airings, and grid channels with no match are skipped.
                        for (Iterator<ChannelItem> iterator = found.iterator(); iterator.hasNext();) {
                            ChannelItem item = iterator.next();
                            if (gridChannel.id.compareTo(item.getId()) == 0) {
                                channel = item;
                                break;
                            }
                        }

                        if (channel != null) {
                            for (MetaEpgAiring airing : gridChannel.airings) {
                                if (airing.starttime != null) {
                                    // Get a Calendar instance
                                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                    cal.setTime(airing.starttime);

                                    long startDateTimeInMillis = cal.getTimeInMillis();
                                    // duration is in seconds, hence the factor of 1000. Example: a
                                    // start of 14:00 and a duration of 1800 give an end of 14:30;
                                    // a current time of 14:20 matches, but 14:30 does not, since
                                    // the end is excluded.
                                    long endDateTimeInMillis = airing.duration * 1000 + startDateTimeInMillis;
                                    if ((currentTimeMillis >= startDateTimeInMillis) && (currentTimeMillis < endDateTimeInMillis)) {
                                        // Only the first airing that covers the current time is
                                        // used; airings without a start time are skipped.
                                        channel.setProgramTitle(airing.title);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } // if(context != null)
        } // if(channelResponse != null)
    }

    /**
     * Rebuilds the cached channel list. Each entry whose URI equals the item's URI is replaced by
     * a new channel that takes id, gnid, display name, name and image URLs from the chosen item,
     * and keeps channel number, favorite flag, signal and URI from the old entry.
     */
    private void updateChannel(ChannelItem item) {
        EpgChannelList channelList = (new EpgChannelCache(getActivity())).getEpgChannelListFromDb();
        EpgChannelList channelListNew = new EpgChannelList();
        boolean isChanged = false;
        for (EpgChannel channel : channelList) {
            EpgChannel newChannel = channel;
            // Entries with a null URI are never matched and are copied unchanged.
            if (channel.getUri() != null && channel.getUri().equals(item.getUri())) {
                newChannel = new EpgChannel(item.getId(), item.getGnid());
                newChannel.setDisplayName(item.getDisplayName());
                newChannel.setChannelNum(channel.getChannelNum());
                newChannel.setFavorite(channel.getFavorite());
                newChannel.setName(item.getName());
                newChannel.setImageUrls(item.getImageUrls());
                newChannel.setSignal(channel.getSignal());
                newChannel.setUri(channel.getUri());
                isChanged = true;
            }
            // Entries keep their original order, so only the replaced entries differ in the list
            // that is saved.
            channelListNew.add(newChannel);
        }

        // The list is handed to EpgChannelManager only when at least one entry was replaced;
        // otherwise the cache is left untouched.
        if (isChanged) {
            Logger.debug(TAG, "change channel");
            EpgChannelManager.getInstance().updateChannels(channelListNew, false, new ChannelUpdateCallback(this));
        }
    }
}
