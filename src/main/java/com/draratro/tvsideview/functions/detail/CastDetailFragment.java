package com.draratro.tvsideview.functions.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.tvsideview.common.metadata.model.CastDetailInfo;
import com.draratro.tvsideview.common.metadata.model.result.ResultCode;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewparts.DetailType;
import com.draratro.tvsideview.util.ResultMessageUtil;
import com.draratro.tvsideview.util.Toaster;

public class CastDetailFragment extends BaseDetailFragment {

    /**
     * May become null after onCreateView if the argument is missing. loadThumbnail uses
     * TextUtils.isEmpty, which treats null and "" alike.
     */
    private String imageUrl = "";

    private String castName;

    CastDetailInfo castInfo;

    ImageView thumbnail;

    private TextView titleView;

    private TextView birthdayView;

    private TextView birthPlaceView;

    private TextView biographyLabel;

    private TextView biographyView;

    TextView copyrightView;
    
    private ImageButton searchButton;

    @Override
    protected DetailType getDetailType() {
        return DetailType.CAST_DETAIL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.cast_detail_fragment, container, false);
        castName = getArguments().getString("cast_detail_name_key");
        imageUrl = getArguments().getString("cast_detail_image_url_key");
        // May be null; onStart and updateUi treat a null info as a failed load.
        castInfo = (CastDetailInfo) getArguments().getSerializable("cast_detail_info");

        bindViews(rootView);
        loadThumbnail();

        // Both texts are read from castInfo, and both are null when the info argument is absent.
        setDetailTexts(9539985, new String[] {castInfo != null ? castInfo.birthPlace : null,
                castInfo != null ? castInfo.birthday : null});

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing null rather than an error code makes updateUi show the network caution toast.
        if (castInfo != null) {
            updateUi(ResultCode.OK);
        } else {
            updateUi(null);
        }
    }

    @Override
    public void onDestroyView() {
        if (getView() != null) {
            // The main layout's children are removed before the references are dropped, so nothing
            // stays attached after the view is gone.
            LinearLayout linearLayout = (LinearLayout)getView().findViewById(R.id.program_detail_main_layout);
            linearLayout.removeAllViews();
            linearLayout.removeAllViewsInLayout();
            linearLayout.removeCallbacks(null);
        }

        // Runs before the superclass call, so the fields no longer point at the destroyed views.
        clearViews();

        super.onDestroyView();
    }

    private void clearViews() {
        thumbnail = null;
        titleView = null;
        birthdayView = null;
        birthPlaceView = null;
        biographyLabel = null;
        biographyView = null;
        copyrightView = null;
        searchButton = null;
    }

    @Override
    public void onDestroy() {
        castInfo = null;

        super.onDestroy();
    }

    private void bindViews(View rootView) {
        thumbnail = (ImageView) rootView.findViewById(R.id.cast_thumbnail);
        titleView = (TextView) rootView.findViewById(R.id.title);
        birthdayView = (TextView) rootView.findViewById(R.id.cast_birthday);
        birthPlaceView = (TextView) rootView.findViewById(R.id.cast_birth_place);
        biographyLabel = (TextView) rootView.findViewById(R.id.biography_text);
        // The biography label and text start hidden; only showBiography makes them visible, and
        // only when a biography exists.
        biographyLabel.setVisibility(View.GONE);
        biographyView = (TextView) rootView.findViewById(R.id.cast_biography);
        biographyView.setVisibility(View.GONE);
        copyrightView = (TextView) rootView.findViewById(R.id.cast_copyright);
        copyrightView.setVisibility(View.GONE);
        searchButton = (ImageButton) rootView.findViewById(R.id.program_detail_search_by_title);
        // The listener is a field that is initialised before onCreateView runs, so it is never
        // null here.
        searchButton.setOnClickListener(searchClickListener);
    }

    /**
     * Has three outcomes. A non-OK code shows its mapped message. OK or null with no info shows
     * the network caution. Otherwise the views are filled. The method returns early while inactive
     * or detached.
     */
    private void updateUi(ResultCode state) {
        if (isInactive()) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Example: for state = OK the first branch is skipped; for state = null it falls through
        // to the check below.
        if (state != null && state != ResultCode.OK) {
            String errorMes = ResultMessageUtil.getMessage(activity.getApplicationContext(), state);
            Toaster.show(activity.getApplicationContext(), errorMes, Toast.LENGTH_SHORT);
        } else {
            // As called from onStart, state is null exactly when castInfo is null, so this guard
            // catches the missing-info case.
            if (castInfo == null || state == null) {
                Toaster.show(activity.getApplicationContext(), R.string.IDMR_TEXT_CAUTION_NETWORK_SHORT_STRING, Toast.LENGTH_SHORT);

                return;
            }

            // When both names are set and differ, the name from the arguments replaces the one in
            // the info.
            if (castName != null && castInfo.name != null && !castName.equals(castInfo.name)) {
                castInfo.name = castName;
            }

            titleView.setText(castInfo.name);

            String date = castInfo.birthday;
            // An empty or missing birthday hides the row instead of showing a blank field.
            if (!TextUtils.isEmpty(date)) {
                birthdayView.setText(date);
            } else {
                birthdayView.setVisibility(View.GONE);
            }

            String place = castInfo.birthPlace;
            if (!TextUtils.isEmpty(place)) {
                birthPlaceView.setText(place);
            } else {
                birthPlaceView.setVisibility(View.GONE);
            }

            showBiography(castInfo);
            appendCopyright(castInfo);
        }
    }

    private final View.OnClickListener searchClickListener = new CastSearchClickListener(this);

    /**
     * The thumbnail stays hidden while it loads. If the fragment is inactive or there is no URL,
     * the finish broadcast is sent right away, so a listener is not left waiting for a load that
     * never starts.
     */
    private void loadThumbnail() {
        if (isInactive()) {
            sendFinishLoadBroadcast();
        } else {
            thumbnail.setVisibility(View.GONE);

            if (TextUtils.isEmpty(imageUrl)) {
                sendFinishLoadBroadcast();
            } else {
                getImageLoader().loadImage(imageUrl, thumbnail, false, new CastImageLoadListener(this));
            }
        }
    }

    private void showBiography(CastDetailInfo castDetailInfo) {
        if (castDetailInfo == null) {
            return;
        }

        String biography = castDetailInfo.biography;
        // An empty biography leaves both views hidden, and appendCopyright adds no leading
        // newline.
        if (!TextUtils.isEmpty(biography)) {
            biographyLabel.setVisibility(View.VISIBLE);
            biographyView.setText(biography);
            biographyView.setVisibility(View.VISIBLE);
        }
    }

    private void appendCopyright(CastDetailInfo castDetailInfo) {
        if (castDetailInfo == null) {
            return;
        }

        copyrightView.setText("");
        // length() is the biography's text length, so the newline separator is added only when a
        // biography was set.
        if (biographyView.length() != 0) {
            copyrightView.append("\n");
        }

        copyrightView.append(castDetailInfo.copyright);
    }

    /**
     * Nothing is sent while the fragment is closing. The action must match the filter that
     * CastTabsFragment registers.
     */
    final void sendFinishLoadBroadcast() {
        if (!isClosing()) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            localBroadcastManager.sendBroadcast(new Intent(CastTabsFragment.finishLoadCastImageAction));
        }
    }
}
