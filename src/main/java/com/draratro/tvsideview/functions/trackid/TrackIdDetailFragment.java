/*
 * Shows the details of one recognized music track: title, artist, album art, release, summary, an
 * optional biography, and a search button. onStart either rebinds a detail the fragment already
 * holds or asks RelatedRequester for the one named by the "detail_id" argument, passing a
 * TrackIdCallback tied to this fragment. onStop cancels a request still pending. bindDetail fills
 * the views from the first album entry and sets the search keywords, and reportPlayback hands the
 * same track to the application's PlaybackController. onDestroyView clears the view references, so
 * bindDetail can only work while the view exists.
 */
package com.draratro.tvsideview.functions.trackid;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.playback.PlaybackController;
import com.draratro.tvsideview.common.playback.PlaybackParams;
import com.draratro.tvsideview.common.playback.PlaybackParamsBuilder;
import com.draratro.tvsideview.common.service.music.ImageInfo;
import com.draratro.tvsideview.common.service.music.track.AlbumEntry;
import com.draratro.tvsideview.common.service.music.track.RelatedRequester;
import com.draratro.tvsideview.common.service.music.track.TrackDetail;
import com.draratro.tvsideview.common.service.music.track.TrackDetailCallback;
import com.draratro.tvsideview.functions.detail.BaseDetailFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewparts.ViewPartType;
import com.draratro.tvsideview.util.DisplayUtil;
import com.draratro.tvsideview.util.SizeUtil;
import com.draratro.tvsideview.util.image.ImageLoader;
import com.draratro.tvsideview.util.image.ImageLoaderHolder;

import java.util.ArrayList;
import java.util.List;

public class TrackIdDetailFragment extends BaseDetailFragment {
    static final String TAG = TrackIdDetailFragment.class.getSimpleName();
    RelatedRequester loader;
    String detailId = null;
    /**
     * Outlives view recreation; when set, onStart rebinds it instead of requesting again.
     */
    TrackDetail detail;
    /**
     * Non-null only while a request is pending; cancelRequest nulls it, so a second cancel does
     * nothing.
     */
    private Integer requestId;
    private ImageView thumbnailView;
    private TextView artistNameView;
    private TextView summaryView;
    private TextView releaseView;
    private TextView genreView;

    private View biographyHeader;
    private TextView biographyView;
    private TextView titleView;
    private TextView albumView;
    private ImageButton searchButton;

    /**
     * Created once per fragment and reused for every request, so every result reaches this same
     * fragment.
     */
    private final TrackDetailCallback listener = new TrackIdCallback(this);

    @Override
    protected ViewPartType getViewPartType() {
        return ViewPartType.TRACKID_DETAIL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.trackid_detail_fragment, container, false);

        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        thumbnailView = (ImageView) view.findViewById(R.id.image_thumbnail);
        artistNameView = (TextView) view.findViewById(R.id.artist_name);
        releaseView = (TextView) view.findViewById(R.id.track_release);
        genreView = (TextView) view.findViewById(R.id.genre);
        summaryView = (TextView) view.findViewById(R.id.trackid_summary);
        biographyView = (TextView) view.findViewById(R.id.artist_biography);
        titleView = (TextView) view.findViewById(R.id.track_title);
        albumView = (TextView) view.findViewById(R.id.album_title);
        biographyHeader = view.findViewById(R.id.artist_biography_header);
        searchButton = (ImageButton) view.findViewById(R.id.program_detail_search_by_title);
        searchButton.setOnClickListener(new TrackIdItemClickListener(this));

    }

    @Override
    public void onStart() {
        super.onStart();

        // A detail already loaded is rebound without a new request. Otherwise a request is
        // started, and it is cancelled again in onStop.
        if (detail != null) {
            bindDetail(detail);
        } else {
            // The fragment must be created with arguments that carry "detail_id"; getArguments is
            // dereferenced here with no null check.
            String detailId = getArguments().getString("detail_id");
            loader = new RelatedRequester(getActivity());
            requestId = loader.request(detailId, listener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Because the request is cancelled on stop, a fragment stopped and restarted before any
        // result arrives issues a fresh request in onStart.
        cancelRequest();
    }

    @Override
    public void onDestroyView() {

        // Drops the references to the destroyed layout. detail is kept and is rebound to the new
        // views in the next onStart.
        thumbnailView = null;
        artistNameView = null;
        releaseView = null;
        genreView = null;
        summaryView = null;
        biographyView = null;
        titleView = null;
        albumView = null;
        biographyHeader = null;
        searchButton = null;

        super.onDestroyView();
    }

    /**
     * Does nothing until a detail is held. It uses the first album and that album's first artist.
     * An empty album or artist list raises IndexOutOfBoundsException, which is logged, and
     * playback is not started.
     */
    final void reportPlayback() {
        if (detail != null) {
            try {
                TvSideView app = (TvSideView) getActivity().getApplicationContext();

                PlaybackController controller = app.getPlaybackController();

                AlbumEntry album = detail.getAlbums().get(0);

                PlaybackParams params = new PlaybackParamsBuilder(detail.getTrackId(), album.getArtists().get(0).getId()).build();

                controller.play(detail.getTitle(), detail.getArtistName(), album.getTitle(), params);

            } catch (IndexOutOfBoundsException e) {
                Logger.error(TAG + e.getMessage());
            }
        }
    }

    /**
     * Expects at least one album with at least one artist; get(0) on an empty list throws here,
     * and nothing in this method catches it.
     */
    private void bindDetail(TrackDetail entry) {

        titleView.setText(entry.getTitle());

        List<AlbumEntry> albums = entry.getAlbums();
        AlbumEntry album = albums.get(0);

        loadThumbnail(album.getImage(), thumbnailView);

        artistNameView.setText(entry.getArtistName());
        albumView.setText(album.getTitle());
        // String.valueOf turns a null release into the text "null", one of the two values
        // setReleaseText hides.
        String release = String.valueOf(entry.getRelease());
        setReleaseText(release);

        String genre = album.getArtists().get(0).getId();
        genreView.setText(genre);

        summaryView.setText(entry.getSummary());

        // A null or empty biography hides both the section header and the text; otherwise the
        // header's label is set here in code.
        if (!TextUtils.isEmpty(entry.getBiography())) {
            TextView headerTextView = (TextView) biographyHeader.findViewById(R.id.section_header_text);
            headerTextView.setText(R.string.IDMR_TEXT_LABEL_BIOGRAPHY);
            biographyView.setText(entry.getBiography());
        } else {
            biographyHeader.setVisibility(View.GONE);
            biographyView.setVisibility(View.GONE);
        }

        // Keywords are the title, the release text, and the genre text when it is not empty, in
        // that order. A track titled "Song" released 2010 with genre "g1" gives {"Song", "2010",
        // "g1"}.
        List<String> keywords = new ArrayList<String>();
        keywords.add(entry.getTitle());
        keywords.add(String.valueOf(entry.getRelease()));
        if (!TextUtils.isEmpty(genre)) {
            keywords.add(genre);
        }
        setSearchKeywords(keywords.toArray(new String[0]));
    }

    /**
     * compareTo returning 0 means the whole text matches, so "0" is hidden while "00" or "2010"
     * are shown.
     */
    private void setReleaseText(String releaseData) {
        // "0" and "null" mean the release is unknown
        if (releaseData.compareTo("0") == 0 || releaseData.compareTo("null") == 0) {
            releaseView.setVisibility(View.GONE);
            return;
        }

        releaseView.setText(releaseData);
    }

    private void loadThumbnail(ImageInfo info, ImageView thumb) {
        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ImageLoader loader = ImageLoaderHolder.get(getActivity());

        // A missing loader, image info or URL hides the thumbnail instead of leaving an empty
        // frame.
        if (loader == null || info == null) {
            thumb.setVisibility(View.GONE);
            return;
        }

        String urlStr = info.getUrl();

        if (urlStr == null) {
            thumb.setVisibility(View.GONE);
            return;
        }

        Context context = getActivity();
        // Requests the image at the full screen width and the detail thumbnail height, both passed
        // through SizeUtil.scale. FIT_CENTER, set above, fits the result inside the view without
        // cropping.
        int width = SizeUtil.scale(DisplayUtil.getScreenWidth(context), context);

        int height = SizeUtil.scale(context.getResources().getDimension(R.dimen.detail_thumb_height),
                context);

        loader.load(urlStr, thumb, width, height, false, new ThumbnailLoadListener(this, thumb));
    }

    /**
     * loader is non-null whenever requestId is, because onStart sets both together.
     */
    private void cancelRequest() {
        if (requestId != null) {
            loader.cancel(requestId.intValue());

            requestId = null;
        }
    }
}
