/*
 * Shows a demo list read from a bundled raw XML resource in the shared social user page layout,
 * and adds refresh and clear items to the action bar. setupView parses the resource synchronously,
 * hands the items to a PocketListAdapter, and wires item clicks to a PocketItemClickListener. It
 * then hides the loading, empty and login-prompt views, since the list is complete as soon as the
 * parse returns. A parse failure is only logged and leaves the list empty.
 */
package com.draratro.tvsideview.functions.sns.pocket;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.draratro.sel.espresso.io.Processor.tempTrendsItem;
import com.draratro.sel.espresso.util.CuratedContentParser;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.phone.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class PocketListDemoFragment extends FunctionFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Refresh takes order menu_order_small - 1 and clear takes order menu_order_small - 2, so
        // clear sorts just before refresh among the action items.
        MenuItem refresh =
                menu.add(Menu.NONE, R.id.menu_id_refresh, getResources().getInteger(R.integer.menu_order_small) - 1, R.string.IDMR_TEXT_UPDATE);
        refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refresh.setIcon(R.drawable.ic_actionbar_refresh_black);

        MenuItem clear = menu.add(0, R.id.menu_id_delete, getResources().getInteger(R.integer.menu_order_small) - 2,
                R.string.IDMR_TEXT_COMMON_CLEAR_STRING);
        clear.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        clear.setIcon(R.drawable.ic_actionbar_delete);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {

        ListView listView = (ListView)view.findViewById(R.id.user_favorite_list);
        // The demo items are parsed on the calling thread before the adapter exists, so the list
        // is fully populated when it is attached.
        PocketListAdapter adapter = new PocketListAdapter(this, getActivity(), loadDemoItems());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PocketItemClickListener(this));

        // No data is fetched asynchronously, so the loading indicator, empty view and login prompt
        // are all hidden straight away.
        View loadingLayout = view.findViewById(R.id.center_loading_layout);
        loadingLayout.setVisibility(View.GONE);

        View emptyView = view.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);

        View loginPrompt = view.findViewById(R.id.social_login_prompt);
        loginPrompt.setVisibility(View.GONE);
        super.setupView(view, savedInstanceState);
    }

    /**
     * Starts from an empty ArrayList so that an XmlPullParserException or IOException from parse()
     * still returns an empty list rather than null. Otherwise it returns the items from the
     * "demo_pocket_list" section of the curated_demomode raw resource.
     */
    private List<tempTrendsItem> loadDemoItems() {
        List<tempTrendsItem> items = new ArrayList<tempTrendsItem>();

        CuratedContentParser parser = new CuratedContentParser();
        // The parser receives the activity as its context before parse() is called.
        parser.setContext(getActivity());
        try {
            items = parser.parse(R.raw.curated_demomode, "demo_pocket_list");

        } catch (XmlPullParserException e) {
            DevLog.stackTrace(e);
        } catch (IOException e) {
            DevLog.stackTrace(e);
        }

        return items;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.social_user_page_fragment;
    }

    @Override
    protected int getCategory() {
        return 1;
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:pocket";
    }
}
