/*
 * Shows one cast member's detail: name, birthday, birthplace, biography, thumbnail and image
 * attribution. Everything comes from fragment arguments; the MetaCastInfo arrives serialized, so
 * there is no fetch here. onCreateView reads the arguments, binds the views, starts the thumbnail
 * load and sets the header texts. onStart then fills the text views through showResult. The
 * thumbnail load always ends in a FINISH_LOAD_ACTION local broadcast for CastTabsFragment: when
 * the view is already destroyed, when there is no URL, or after the bitmap callback runs (unless
 * isHandlerReleased is true by then).
 */
package com.draratro.tvsideview.functions.detail.cast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.detail.BaseDetailFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.tvsideview.util.ResultCodeMessages;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.image.DetailHelper;
import com.draratro.txp.csx.dradatec.MetaCastInfo;
import com.draratro.txp.csx.dradatec.Response.ResultCode;

import java.lang.ref.WeakReference;

/**
 * 出演者の単体詳細Fragment
 */
public class CastDetailFragment extends BaseDetailFragment
{

    private static final String TAG = CastDetailFragment.class.getSimpleName();
    MetaCastInfo castInfo;
    /**
     * Replaced by the argument value in onCreateView. An empty or null value skips the image
     * request.
     */
    private String imageUrl = "";
    private ImageView thumbnailView;
    private TextView titleView;
    private TextView birthdayView;
    private TextView birthPlaceView;
    private ViewGroup biographyContainer;
    private TextView biographyView;
    private TextView copyrightView;
    private ImageButton searchButton;

    private String castName;

    /**
     * Created once per fragment and attached to each new search button in bindViews.
     */
    private final View.OnClickListener searchClickListener = new SearchClickListener(this);

    @Override
    protected DetailViewPager.DetailPattern getDetailPattern()
    {
        return DetailViewPager.DetailPattern.CAST_DETAIL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.cast_detail_fragment, getContentContainer(), true);

        // Any of these arguments may be missing. A null castInfo ends in the network-caution toast
        // in onStart.
        castName = getArguments().getString("cast_detail_name_key");
        imageUrl = getArguments().getString("cast_detail_image_url_key");
        castInfo = (MetaCastInfo)getArguments().getSerializable("cast_detail_info");

        // bindViews must run before loadThumbnail and showResult, since both use the bound view
        // fields without null checks.
        bindViews(view);
        loadThumbnail();

        // The header gets birthplace then birthdate. Without castInfo, a two-element array of
        // nulls still goes to the pager as a list, because the array is not empty.
        setTextsWithColor(9539985,
                castInfo != null? castInfo.birthplace : null,
                castInfo != null? castInfo.birthdate : null
        );

        return view;
    }

    @Override
    public void onStart()
    {
        Logger.debug(TAG, "onStart");
        super.onStart();

        // A null code stands for "no info". showResult turns it into the network-caution toast.
        if (castInfo != null)
        {
            showResult(ResultCode.OK);
        }
        else
        {
            showResult(null);
        }
    }

    @Override
    public void onDestroyView()
    {
        // getView is null if the view was never created. The layout is emptied only when it
        // exists.
        if(getView() != null)
        {
            LinearLayout mainlayout = (LinearLayout) getView().findViewById(R.id.program_detail_main_layout);
            mainlayout.removeAllViews();
            mainlayout.removeAllViewsInLayout();
            mainlayout.removeCallbacks(null);
        }
        // Nulls the view fields, so a late ThumbnailCallback sees them missing and only
        // broadcasts.
        clearViews();
        super.onDestroyView();
    }

    private void clearViews()
    {
        thumbnailView = null;
        titleView = null;
        birthdayView = null;
        birthPlaceView = null;
        biographyContainer = null;
        biographyView = null;
        copyrightView = null;
        searchButton = null;
    }

    @Override
    public void onDestroy()
    {
        // castInfo outlives view recreation and is dropped only when the fragment itself is
        // destroyed.
        castInfo = null;
        super.onDestroy();
    }

    private void bindViews(View v)
    {
        thumbnailView = (ImageView) v.findViewById(R.id.cast_thumbnail);
        titleView = (TextView) v.findViewById(com.draratro.beamly.R.id.title);
        birthdayView = (TextView) v.findViewById(R.id.cast_birthday);
        birthPlaceView = (TextView) v.findViewById(R.id.cast_birth_place);

        biographyContainer = (ViewGroup) v.findViewById(R.id.biography_text);
        ((TextView) biographyContainer.findViewById(com.draratro.beamly.R.id.section_header_text)).setText(com.draratro.beamly.R.string.IDMR_TEXT_LABEL_BIOGRAPHY);
        biographyContainer.setVisibility(View.GONE);
        biographyView = (TextView) v.findViewById(R.id.cast_biography);
        biographyView.setVisibility(View.GONE);

        copyrightView = (TextView) v.findViewById(R.id.cast_copyright);
        copyrightView.setVisibility(View.GONE);

        searchButton = (ImageButton) v.findViewById(R.id.program_detail_search_by_title);
        searchButton.setOnClickListener(searchClickListener);
    }

    private void showResult(ResultCode code)
    {
        // Branches: a non-OK code shows its mapped message, and a null code or missing info shows
        // the network caution. For example, onStart with no castInfo calls showResult(null), which
        // toasts the network caution. Only OK with info fills the views.
        if (isViewDestroyed())
        {
            return;
        }

        final Activity activity = getActivity();
        if (null == activity)
        {
            return;
        }

        if (null != code && code != ResultCode.OK)
        {
            final String msg = ResultCodeMessages.getMessage(activity.getApplicationContext(), code);
            ToastHelper.show(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }
        else if (castInfo == null || null == code)
        {
            ToastHelper.show(activity.getApplicationContext(), com.draratro.beamly.R.string.IDMR_TEXT_CAUTION_NETWORK_SHORT_STRING, Toast.LENGTH_SHORT);

        }
        else
        {
            // The name passed in the arguments wins over the one in the info when both exist and
            // differ. The info object itself is changed.
            if (null != castName && null != castInfo.name && !castName.equals(castInfo.name))
            {
                castInfo.name = castName;
            }
            titleView.setText(castInfo.name);

            final String birthday = castInfo.birthdate;
            if (!TextUtils.isEmpty(birthday))
            {
                birthdayView.setText(birthday);
            }
            else
            {
                // Fields with no value are hidden instead of being left blank.
                birthdayView.setVisibility(View.GONE);
            }

            final String borhPlace = castInfo.birthplace;
            if (!TextUtils.isEmpty(borhPlace))
            {
                birthPlaceView.setText(borhPlace);
            }
            else
            {
                birthPlaceView.setVisibility(View.GONE);
            }

            showBiography(castInfo);
            showCopyright(castInfo);
        }
    }

    private void loadThumbnail()
    {
        if (isViewDestroyed())
        {
            // The broadcast is still sent so the tabs fragment is not left waiting for an image
            // that will never load.
            sendLoadedBroadcast();
            return;
        }

        // 画像が読み込まれるまでImageViewはgoneにしておく
        thumbnailView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(imageUrl))
        {
            sendLoadedBroadcast();
        }
        else
        {
            // The callback holds only a weak reference to this fragment.
            getDetailHelper().loadImage(imageUrl, thumbnailView, new ThumbnailCallback(this));
        }
    }

    private void showBiography(MetaCastInfo castInfo)
    {
        if (castInfo == null)
        {
            return;
        }
        final String biography = castInfo.biography;
        if (!TextUtils.isEmpty(biography))
        {
            biographyContainer.setVisibility(View.VISIBLE);
            biographyView.setText(biography);
            biographyView.setVisibility(View.VISIBLE);
        }
    }

    private void showCopyright(MetaCastInfo castInfo)
    {
        // Reset first so repeated calls do not pile up text.
        copyrightView.setText("");

        if (castInfo == null)
        {
            return;
        }

        if (biographyView.length() != 0)
        {
            copyrightView.append("\n");
        }

        if (castInfo.image_attribution != null)
        {
            copyrightView.append(castInfo.image_attribution);
        }
    }

    /**
     * ロード完了時の通知を送る
     */
    private void sendLoadedBroadcast()
    {
        // Skipped once isHandlerReleased reports true. CastTabsFragment's FinishReceiver listens
        // for this action.
        if(!isHandlerReleased())
        {
            final Intent intent = new Intent(CastTabsFragment.FINISH_LOAD_ACTION);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    private static class ThumbnailCallback implements DetailHelper.BitmapCallback
    {

        /**
         * Because the reference is weak, the fragment can be collected while a load is pending.
         * get() then returns null and the callback does nothing.
         */
        private WeakReference<CastDetailFragment> fragmentRef;

        ThumbnailCallback(CastDetailFragment f)
        {
            fragmentRef = new WeakReference<CastDetailFragment>(f);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap)
        {
            final CastDetailFragment f = fragmentRef.get();

            if(null == f)
            {
                return;
            }

            // The view fields are null after clearViews. In that case only the broadcast below
            // runs.
            if (null != f.thumbnailView && null != f.copyrightView)
            {
                if (null != bitmap)
                {
                    f.thumbnailView.setVisibility(View.VISIBLE);
                    f.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    f.thumbnailView.setImageBitmap(bitmap);
                    // The attribution line appears only when a bitmap actually loaded.
                    f.copyrightView.setVisibility(View.VISIBLE);
                }
                else
                {
                    f.thumbnailView.setVisibility(View.GONE);
                }
            }
            f.sendLoadedBroadcast();
        }
    }

}
