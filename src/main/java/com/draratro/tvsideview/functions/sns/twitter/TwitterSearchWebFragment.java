/*
 * A web fragment that opens the mobile Twitter search page for a keyword, with back, forward and
 * reload navigation buttons. onCreate turns the keyword argument into a search URL and stores it
 * under Intent.EXTRA_TEXT in the fragment's own arguments before any view is built. It then tells
 * a WebHost activity that the fragment is ready. onCreateView enables DOM storage on the base
 * fragment's web view and, when the Japanese flag is set, shows a warning view.
 */
package com.draratro.tvsideview.functions.sns.twitter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.WebHost;
import com.draratro.tvsideview.functions.detail.DetailProvider;
import com.draratro.tvsideview.functions.detail.DetailType;
import com.draratro.tvsideview.functions.webservice.PlaneWebFragment;
import com.draratro.tvsideview.functions.webservice.WebNavAction;
import com.draratro.tvsideview.functions.webservice.WebNavButton;
import com.draratro.tvsideview.phone.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TwitterSearchWebFragment extends PlaneWebFragment implements DetailProvider {

    public static final String ARG_IS_JP = "isjp";
    public static final String ARG_KEYWORD = "sns:twitter_search:keyword";

    private static final String SEARCH_URL = "https://mobile.twitter.com/search/";

    /**
     * Set from the arguments in onCreate, which runs before onCreateView reads it.
     */
    private boolean isJapanese = false;

    @Override
    protected int getLayoutId() {
        return R.layout.twitter_web_service_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        String keyword = null;
        if(args != null) {
            keyword = args.getString(ARG_KEYWORD);
            isJapanese = args.getBoolean(ARG_IS_JP, false);
        }

        ArrayList<WebNavButton> navButtonList = new ArrayList<WebNavButton>();
        navButtonList.add(new WebNavButton(WebNavAction.BACK));
        navButtonList.add(new WebNavButton(WebNavAction.FORWARD));
        navButtonList.add(new WebNavButton(WebNavAction.RELOAD));
        setNavButtons(navButtonList);

        // A missing or empty keyword leaves the arguments untouched, so no search URL is added.
        if(!TextUtils.isEmpty(keyword)) {
            String keywordEncoded = null;
            try {
                // Form-encodes the keyword for the URL; for example "tv show" becomes "tv+show",
                // giving SEARCH_URL followed by tv+show.
                keywordEncoded = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.logException(e);
            }
            // args cannot be null here, because the keyword could only come from it.
            args.putString(Intent.EXTRA_TEXT, SEARCH_URL + keywordEncoded);
        }

        notifyHostReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // webView is a field of the base fragment and is read here only after super.onCreateView
        // has built the view.
        webView.getSettings().setDomStorageEnabled(true);
        if(isJapanese) {
            TextView tv = (TextView)view.findViewById(R.id.web_jp_epg_warning);
            tv.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void notifyHostReady() {
        // Only a host activity that implements WebHost gets the ready callback; any other host
        // gets nothing.
        if(getActivity() instanceof WebHost) {
            ((WebHost) getActivity()).onFragmentReady();
        }
    }

    @Override
    public DetailType getDetailType() {
        return DetailType.Contents;
    }
}
