/*
 * Shows a fixed list of four demo entries in the user page layout, with a refresh action item in
 * the action bar. The items are built in memory when the content view is created, so the loading
 * and empty views are hidden straight away.
 */
package com.draratro.tvsideview.functions.sns;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

public class LikeListDemoFragment extends FunctionFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the refresh item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The order is one less than menu_order_small, so the item sorts ahead of items that use
        // that order.
        MenuItem item = menu.add(Menu.NONE, R.id.menu_id_refresh, getResources().getInteger(R.integer.menu_order_small) - 1,
                R.string.IDMR_TEXT_UPDATE);

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_actionbar_refresh_black);
        // No onOptionsItemSelected override exists here, so selecting the refresh item goes to the
        // base class.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void onContentViewCreated(View view, Bundle savedInstanceState) {
        ListView listView = (ListView) view.findViewById(R.id.user_favorite_list);
        listView.setAdapter(new DemoLikeAdapter(this, getActivity(), createDemoItems()));
        listView.setOnItemClickListener(new DemoItemClickListener(this));
        // The data is available immediately, so there is never a loading state or empty list to
        // show.
        view.findViewById(R.id.center_loading_layout).setVisibility(View.GONE);
        view.findViewById(R.id.empty_view).setVisibility(View.GONE);

        super.onContentViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.social_user_page_fragment;
    }

    @Override
    protected int getFragmentType() {
        return 1;
    }

    @Override
    protected String getServiceKey() {
        return "service:sony.com:tvsideview:userpage";
    }

    /**
     * Four items in fixed order, each with a title string, a thumbnail asset name and a flag that
     * is true for three of them.
     */
    private List<DemoLikeItem> createDemoItems() {
        final List<DemoLikeItem> result = new ArrayList<DemoLikeItem>();
        result.add(new DemoLikeItem(this, R.string.TEXT_DEMO_PRGM_6_TITLE, "demo_thumb_prgm_small_06.jpg", true));
        result.add(new DemoLikeItem(this, R.string.TEXT_DEMO_PRGM_3_TITLE, "demo_thumb_prgm_small_03.jpg", false));
        result.add(new DemoLikeItem(this, R.string.TEXT_DEMO_PRGM_8_TITLE, "demo_thumb_prgm_small_08.jpg", true));
        result.add(new DemoLikeItem(this, R.string.TEXT_DEMO_PRGM_9_TITLE, "demo_thumb_prgm_small_09.jpg", true));
        return result;
    }
}
