/*
 * Fragment that shows a video search result. onCreateView reads a BaseSearchItem from the
 * "content_info" argument and inflates the layout into the parent's container. Each onStart then
 * binds the thumbnail, the title with its search button, the sub info and the release text from
 * that item. The thumbnail loads asynchronously; VodImageCallback holds the fragment weakly,
 * applies the bitmap or hides the view, and then sends a local broadcast saying the load has
 * finished.
 */
package app.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.detail2.DetailPatternFragment;
import app.image.ImageLoader;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.csx.dradatec.search.BaseSearchItem;
import com.draratro.tvsideview.common.csx.dradatec.search.SearchVideoInfoResult;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.txp.csx.dradatec.ImageUrl;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class VodDetailFragment extends DetailPatternFragment {

    /**
     * Hours and minutes are zero padded to at least two digits; 100 hours or more prints every
     * digit.
     */
    public static final String DURATION_FORMAT = "(%02dH%02dM)";
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_HOUR = 3600;

    public BaseSearchItem searchItem;

    /**
     * The third argument goes unchanged to the inherited showImageWithTexts; the callback always
     * passes an empty array.
     */
    public static void applyImageBitmap(VodDetailFragment fragment, Bitmap bitmap,
                                         String[] dummy) {
        fragment.showImageWithTexts(bitmap, dummy);
    }

    public static void finishImageLoad(VodDetailFragment fragment) {
        fragment.sendImageLoadedBroadcast();
    }

    private void sendImageLoadedBroadcast() {
        Context context = getContext();
        // A fragment that is no longer attached has no context, so no broadcast is sent in that
        // case.
        if (context == null) {
            return;
        }

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.draratro.local.broadcast.action.FINISH_LOAD_VOD_IMAGE"));
    }

    @Override
    public DetailViewPager.DetailPattern getDetailPattern() {
        return DetailViewPager.DetailPattern.VOD_DETAIL;
    }

    /**
     * The argument is read as seconds: 5400 gives 5400 / 3600 = 1 hour and (5400 % 3600) / 60 = 30
     * minutes, so "(01H30M)"; leftover seconds are dropped.
     */
    public final String formatDuration(int totalSeconds) {
        return String.format(Locale.US, DURATION_FORMAT,
                totalSeconds / SECONDS_PER_HOUR,
                (totalSeconds % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE);
    }

    public final void bindReleaseInfo(View v) {
        TextView textView = v.findViewById(R.id.text_view_detail_container_released_date);

        String date = "";
        int min = 0;
        // Only Video results carry a date and duration; any other type leaves both empty, so
        // nothing is shown.
        switch (searchItem.getSearchResultType()) {
            case Video:
                SearchVideoInfoResult videoInfo = ((SearchVideoInfoResult) searchItem);
                min = videoInfo.getDuration();
                date = videoInfo.getDateRelease();
                break;
            default:
                break;
        }

        // A date D and 5400 seconds give "D (01H30M)"; a duration alone gives just "(01H30M)".
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(date)) {
            builder.append(date);
        }

        if (min > 0) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(formatDuration(min));
        }

        // With neither part present, the view is left untouched and keeps whatever visibility the
        // layout gave it.
        if (builder.length() > 0) {
            textView.setText(builder.toString());
            textView.setVisibility(View.VISIBLE);
        }
    }

    public final void bindImage(View v) {
        ImageView imageView = v.findViewById(R.id.image_view_detail_container_thumbnail);
        imageView.setAdjustViewBounds(true);

        ImageUrl imageUrl = searchItem.getImageUrl();
        // No image URL means no load and no callback, so the finish broadcast is not sent for this
        // item.
        if (imageUrl == null) {
            return;
        }

        ImageTextBinder.loadImage(imageView, imageUrl.getMediumUrl(),
                getContext(), new VodImageCallback(this));
    }


    public final void bindTitle(View v) {
        TextView textView = v.findViewById(R.id.text_view_detail_container_title);
        final String title = searchItem.getDisplayTitle();
        ImageTextBinder.setTextOrHide(textView, title);

        ImageButton searchButton = v.findViewById(R.id.button_search_title);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null title or a detached fragment does nothing; otherwise DetailActivity opens
                // with the title in its "query" extra.
                if (title != null && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("query", title);
                    startActivity(intent);
                }
            }
        });
        // requireContext throws IllegalStateException when the fragment is detached; onStart only
        // runs while it is attached.
        searchButton.setContentDescription(
                requireContext().getString(R.string.search_by_title_desc, title));

        TextView subInfoView = v.findViewById(R.id.text_view_detail_container_category);
        String subInfo = searchItem.getDisplaySubInfo(getActivity());
        if (!TextUtils.isEmpty(subInfo)) {
            ImageTextBinder.setTextOrHide(subInfoView, subInfo);
        } else {
            subInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getArguments must be non-null; a missing key leaves searchItem null, and the bind calls
        // in onStart then fail on it.
        searchItem = (BaseSearchItem) getArguments()
                .getSerializable("content_info");

        // With attachToRoot true, inflate returns the container root rather than the new layout,
        // so that root becomes this fragment's view.
        return inflater.inflate(R.layout.vod_detail_fragment_layout1,
                inflateContainer(), true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        View view = getView();
        if (view == null) {
            return;
        }

        // Binding here instead of in onCreateView reruns on every start, so returning to the
        // fragment reloads the image and sends the broadcast again.
        bindViews(view);
    }

    public final void bindViews(View view) {
        bindImage(view);
        bindTitle(view);
        bindReleaseInfo(view);
    }

    public static class VodImageCallback implements ImageLoader.BitmapCallback {

        public WeakReference<VodDetailFragment> fragmentRef;

        public VodImageCallback(VodDetailFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            VodDetailFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            ImageView imageView = null;
            if (fragment.getView() != null) {
                imageView = fragment.getView()
                        .findViewById(R.id.image_view_detail_container_thumbnail);
            }

            if (imageView != null) {
                if (bitmap != null) {
                    applyImageBitmap(fragment, bitmap, new String[0]);
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }

            // Runs whether the bitmap was shown, hidden or the view was already gone, so listeners
            // hear about each finished load while the fragment is alive.
            finishImageLoad(fragment);
        }
    }
}
