/*
 * Shows a delivery agent's products from the fragment arguments in either a grid or a list, both
 * sharing one adapter and one click listener. Phones not in portrait get the grid; tablets and
 * portrait phones get the list with a header. launchLink2 opens a product URL in a browser. It and
 * page selection report to the application's tracker when an activity is attached.
 */
package com.draratro.tvsideview.functions.deliveryagent;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.AppServices;
import com.draratro.tvsideview.common.deliveryagent.model.DeliveryAgentProduct;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.functions.BaseForAllDetailsFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.BrowserUtil;

import java.util.ArrayList;

public class DeliveryAgentDetailsFragment extends BaseForAllDetailsFragment {

    static final String TAG = DeliveryAgentDetailsFragment.class.getSimpleName();

    private GridView gridView;

    ArrayList<DeliveryAgentProduct> products;

    //boolean if current device is a tablet or not
    boolean isTablet;

    private ListView listView;

    private DeliveryAgentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResId(), getRootViewId(), true);

        // With no arguments at all, an empty list is used so the adapter still receives a list.
        Bundle b = getArguments();
        if (b != null) {
            products = b.<DeliveryAgentProduct> getParcelableArrayList("program_detail_deliveryagent_info");
            DevLog.d(TAG, "got array list of size : " + products.size());
        } else {
            DevLog.e(TAG, "!! Empty arguments passed to " + TAG + " !!");
            products = new ArrayList<DeliveryAgentProduct>();
        }

        isTablet = ((AppServices) getActivity().getApplicationContext()).isTablet();
        adapter = new DeliveryAgentAdapter(getActivity(), getAdapterHelper(), R.layout.da_list_item, products);

        //Use the grid on a phone that is not in portrait, the list otherwise
        if(!isTablet && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
            // A missing grid view in the layout leaves no view bound to the adapter.
            gridView = (GridView) rootView.findViewById(R.id.da_gridview);
            if (gridView != null) {
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(itemClickListener);
            }
        }else {
            listView = (ListView) rootView.findViewById(R.id.da_listview);
            if (listView != null) {

                //Inflate the layout header
                View header = inflater.inflate(R.layout.da_header, null);

                //set header to list
                listView.addHeaderView(header, null, false);
                // The header is added before setAdapter and is not selectable. A ListView counts
                // header views in item positions, so positions reported here are one higher than
                // for the same product in the grid.
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(itemClickListener);
            }

        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected int getLayoutResId() {
        return R.layout.da_list_fragment;
    }

    /**
     * Created at construction with this fragment, so it already exists when onCreateView binds it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new DeliveryAgentItemClickListener(this);

    final void launchLink2(String url) {
        String finalUrl;

        DevLog.d(TAG, "launchLink() - " + url);

        if (!TextUtils.isEmpty(url)){

            if (TextUtils.isEmpty(Uri.parse(url).getScheme())) {
                url = "http://" + url;
            }

            //Append referral parameter
            if (url.contains("?"))
                finalUrl = url + "&ecid=partner_app";
            else
                finalUrl = url + "?ecid=partner_app";

            DevLog.i(TAG, "launchLink() - final Url = " + finalUrl);

            Bundle args = new Bundle();
            BrowserUtil.openUrl(getActivity(), finalUrl, args);

            // The activity is read again, and tracking is skipped when the fragment is no longer
            // attached.
            Activity a = getActivity();
            if (a!=null) {
                ((TvSideView)a.getApplicationContext()).getTracker().trackLaunchUrl(finalUrl);
            }

        } else
            DevLog.e(TAG, "!! launchLink - Invalid/Empty url !!");
    }

    @Override
    public void onPageSelected() {
        DevLog.i(TAG, "onPageSelected()");
        super.onPageSelected();
        Activity a = getActivity();
        // The page view is tracked only while attached to an activity, after the base class has
        // handled the selection.
        if (a!=null){
            ((TvSideView)a.getApplicationContext()).getTracker().trackDeliveryAgentPage();
        }
    }

}
