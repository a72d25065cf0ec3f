package com.draratro.tvsideview.functions.epg;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.tvsideview.common.content.ContentType2;
import com.draratro.tvsideview.common.epg.GenreType;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.config.EpgCapability;
import com.draratro.tvsideview.common.logging.Logger;
import com.draratro.tvsideview.common.meta.program.Description;
import com.draratro.tvsideview.common.meta.program.GenreEntry;
import com.draratro.tvsideview.common.meta.program.ImageInfo;
import com.draratro.tvsideview.common.meta.program.ProgramInfo;
import com.draratro.tvsideview.common.meta.program.result.ResultStatus;
import com.draratro.tvsideview.functions.detail.AiringUtils;
import com.draratro.tvsideview.functions.detail.BaseDetailFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewparts.ViewPartType;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.Toaster;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ProgramDetailFragment extends BaseDetailFragment {

    private static final String TAG = ProgramDetailFragment.class.getSimpleName();

    /**
     * Read from the arguments in onCreateView and cleared only in onDestroy, so it survives view
     * recreation; null makes onStart report a failed load.
     */
    protected ProgramInfo programInfo;

    protected ProgramDetailCastLayout castLayout;

    /**
     * May be null; the airing text, extra text and timebar code each skip their work in that case.
     */
    private ParceAiring airing;
    ImageView thumbnailView;

    private TextView titleView;

    private TextView subtitleView;

    private TextView infoView1;

    private TextView infoView2;

    private TextView extInfoView;

    private LinearLayout timebarLayout;

    private TextView summaryView;

    private TextView detailView;

    TextView copyrightView;

    private LinearLayout castContainer;

    private ImageButton searchButton;

    /**
     * An empty value means no thumbnail: loadThumbnail hides the view instead of requesting an
     * image.
     */
    private String thumbnailUrl = "";

    /**
     * Created once per fragment and attached again to each new search button in bindViews.
     */
    private final View.OnClickListener searchClickListener = new SearchButtonClickListener(this);

    @Override
    protected ViewPartType getViewPartType() {
        return ViewPartType.PROGRAM_DETAIL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the base class is discarded; this fragment returns its own inflated
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.program_detail_fragment, container, false);
        // getArguments() must be non-null and carry these keys, otherwise this line throws before
        // any view is bound.
        airing = getArguments().getParcelable("program_detail_airing_key");
        programInfo = (ProgramInfo) getArguments().getSerializable("program_detail_program_info");
        bindViews(v);
        if (programInfo == null) {
            Logger.warning(TAG, "no program info... ");
        }

        // On the first creation thumbnailUrl is still empty, so this hides the thumbnail until
        // updateThumbnail supplies a URL.
        loadThumbnail();

        castLayout.loadImages();
        if (programInfo != null) {
            // With a subtitle the header shows title, subtitle and airing text; without one the
            // airing sub text and extra text fill the second and third slots. With no program info
            // no header texts are set.
            if (programInfo.subtitle != null) {
                setHeaderTexts(new String[] {
                        programInfo.title, programInfo.subtitle, AiringUtils.getAiringText(airing, getActivity())
                });
            } else {
                setHeaderTexts(new String[] {
                        programInfo.title, AiringUtils.getAiringSubText(airing, getActivity()),
                        AiringUtils.getAiringExtraText(airing, getActivity())
                });
            }
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (programInfo != null) {
            // Info that arrived in the arguments counts as a successful load; a null status
            // without info drives onStatusChanged into its toast-and-back path.
            onStatusChanged(ResultStatus.OK);
        } else {
            onStatusChanged(null);
        }
    }

    private void clearViewReferences() {
        castContainer = null;
        copyrightView = null;
        searchButton = null;
        detailView = null;
        castLayout = null;
        thumbnailView = null;
        infoView1 = null;
        infoView2 = null;
        extInfoView = null;
        subtitleView = null;
        summaryView = null;
        timebarLayout = null;
        titleView = null;
    }

    @Override
    public void onDestroyView() {

        // Clears the drawable so the image view no longer holds the loaded bitmap after the view
        // is gone.
        if (thumbnailView != null) {
            thumbnailView.setImageDrawable(null);
        }

        if (castLayout != null) {
            castLayout.releaseImages();
            castLayout.clearItems();
            castLayout.removeAllViews();
            castLayout.removeAllViewsInLayout();
            castLayout.removeCallbacks(null);
        }

        // getView() still returns the root here because the base onDestroyView runs last.
        if (getView() != null) {
            LinearLayout mainLayout = (LinearLayout) getView().findViewById(R.id.program_detail_main_layout);
            mainLayout.removeAllViews();
        }

        // All thirteen view fields are dropped here, so any later call to a method that touches
        // views would dereference null until onCreateView binds new ones.
        clearViewReferences();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Cleared here rather than in onDestroyView, so a recreated view can still show the same
        // program.
        programInfo = null;

        super.onDestroy();
    }

    protected void bindViews(View v) {
        thumbnailView = (ImageView) v.findViewById(R.id.program_detail_thumbnail);
        titleView = (TextView) v.findViewById(R.id.program_detail_program_title);
        subtitleView = (TextView) v.findViewById(R.id.program_detail_program_subtitle);
        infoView1 = (TextView) v.findViewById(R.id.program_detail_program_info1);
        infoView2 = (TextView) v.findViewById(R.id.program_detail_program_info2);
        extInfoView = (TextView) v.findViewById(R.id.program_detail_program_ext_info);
        timebarLayout = (LinearLayout) v.findViewById(R.id.program_detail_timebar);
        summaryView = (TextView) v.findViewById(R.id.summary_text);
        summaryView.setVisibility(View.GONE);
        detailView = (TextView) v.findViewById(R.id.program_detail_detail_textview);
        detailView.setVisibility(View.GONE);
        copyrightView = (TextView) v.findViewById(R.id.program_detail_copyright_textview);
        copyrightView.setVisibility(View.GONE);
        castContainer = (LinearLayout) v.findViewById(R.id.cast_layout);
        castContainer.setVisibility(View.GONE);
        castLayout = (ProgramDetailCastLayout) v.findViewById(R.id.cast_content_layout);
        castLayout.setImageLoader(getImageLoader());
        castLayout.setContentType(ContentType2.EPG);
        searchButton = (ImageButton) v.findViewById(R.id.program_detail_search_by_title);
        searchButton.setOnClickListener(searchClickListener);
    }

    /**
     * Three outcomes: OK with program info fills every view; null status, or OK with no info,
     * shows the network caution toast and backs out; any other status shows the text from
     * ErrorMessages and backs out. The activity is not null-checked, so this needs the fragment to
     * be attached.
     */
    protected void onStatusChanged(ResultStatus status) {

        Activity activity = getActivity();

        if (status == null || status == ResultStatus.OK) {
            if (programInfo != null && status != null) {
                // Made visible first; the cast check below sets its final visibility.
                castContainer.setVisibility(View.VISIBLE);
                updateThumbnail(programInfo.image, thumbnailView);
                setSubtitleText(programInfo, subtitleView);
                setTitleText(programInfo, titleView);
                setAiringInfo(infoView1);
                setGenres(programInfo, infoView2);
                setExtInfo(extInfoView);
                updateTimebar(timebarLayout);
                setDetailText(programInfo);
                setCopyrightText(programInfo);

                // A null or empty cast list hides the whole cast section instead of showing an
                // empty container.
                if (programInfo.casts == null || programInfo.casts.size() == 0) {
                    castContainer.setVisibility(View.GONE);
                } else {
                    castContainer.setVisibility(View.VISIBLE);

                    if (castLayout != null) {
                        castLayout.setCastItems(programInfo.casts);
                    }
                }
            } else {
                Toaster.showTextRes(activity.getApplicationContext(), R.string.IDMR_TEXT_CAUTION_NETWORK_SHORT_STRING, Toast.LENGTH_SHORT);
                activity.onBackPressed();
            }
        } else {
            String message = ErrorMessages.getMessage(activity.getApplicationContext(), status);
            Toaster.showText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
            activity.onBackPressed();
        }
    }

    /**
     * Stores the URL derived from the image info and reloads; an empty URL ends up hiding the
     * thumbnail.
     */
    private void updateThumbnail(ImageInfo program, ImageView thumbnailView) {
        thumbnailUrl = AiringUtils.getImageUrl(program);
        loadThumbnail();
    }

    /**
     * A null title hides the view; a non-null title only sets the text and does not restore
     * visibility.
     */
    private void setTitleText(ProgramInfo programInfo, TextView tv) {
        String title = programInfo.title;
        if (title != null) {
            tv.setText(title);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    private void setSubtitleText(ProgramInfo programInfo, TextView tv) {
        String subTitle = programInfo.subtitle;
        if (subTitle != null) {
            tv.setText(subTitle);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Text is set only when both the airing and its text are non-null; otherwise the view keeps
     * its layout text.
     */
    protected void setAiringInfo(TextView tv) {
        if (airing != null) {
            String info = AiringUtils.getAiringText(airing, getActivity());
            if (info != null) {
                tv.setText(info);
            }
        }
    }

    /**
     * Collects main category codes into a set so each genre appears once, replacing a drama-mode
     * anime series with the Anime code, then joins the names with ", ". HashSet iteration order
     * decides the name order. If the fragment is detached the view is left untouched.
     */
    protected void setGenres(ProgramInfo programInfo, TextView tv) {
        StringBuffer genre = new StringBuffer();
        String genreDivider = "";
        Context applicationContext = null;
        if (getActivity() != null) {
            applicationContext = getActivity().getApplicationContext();
        }
        if (applicationContext != null) {
            Resources r = getResources();
            if (programInfo.genres != null && programInfo.genres.size() > 0) {
                Set<Integer> targetGenreSet = new HashSet<Integer>();
                boolean isDrama = EpgCapability.usesDramaGenre(applicationContext);
                for (GenreEntry g : programInfo.genres) {
                    if (g.mainCategory != null) {
                        if (isAnimeSeries(g, isDrama)) {
                            targetGenreSet.add(GenreType.Anime.getCode());
                        } else {
                            targetGenreSet.add(g.mainCategory.code);
                        }
                    }
                }
                for (Integer i : targetGenreSet) {
                    int genreResour = getGenreStringRes(i.intValue(), isDrama);
                    // A code without a string (0) appends nothing, and the divider is written only
                    // before a name. For example, the codes Movie, unknown, Sports, iterated in
                    // that order, give "Movie, Sports".
                    if (genreResour > 0) {
                        genre.append(genreDivider);
                        if (r != null) {
                            genre.append(r.getString(genreResour));
                        }
                        genreDivider = ", ";
                    }
                }
            }
            // Called even when there are no genres, which clears the view to an empty string.
            tv.setText(genre);
        }
    }

    // Treated as anime only with drama genres, when the main category is TV series
    // and the sub category is anime, animation or tokusatsu.
    private boolean isAnimeSeries(GenreEntry g, boolean isDrama) {

        boolean isAnime = false;
        if (isDrama) {
            GenreType first = GenreType.fromCode(g.mainCategory.code);
            // Only mainCategory is checked by the caller, so a missing subCategory is treated as
            // no sub type.
            GenreType second = g.subCategory != null ? GenreType.fromCode(g.subCategory.code) : null;

            if (second != null) {
                if (first == GenreType.TV_Series) {
                    switch (second) {
                        case Anime:
                        case Animation:
                        case Tokusatsu:
                            isAnime = true;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return isAnime;
    }

    /**
     * Returns 0 only when fromCode yields null; any known type without its own case maps to the
     * Other string. For example, TV_Series gives the Drama string when isDrama is true and the TV
     * series string otherwise.
     */
    private int getGenreStringRes(int genreCode, boolean isDrama) {

        GenreType genre = GenreType.fromCode(genreCode);

        int res;
        if (genre == null) {
            return 0;
        }
        switch (genre) {
            case Anime:
                res = R.string.IDMR_TEXT_GENRE_ANIME;
                break;
            case Movie:
                res = R.string.IDMR_TEXT_GENRE_MOVIE;
                break;
            case TV_Series:
                res = isDrama ? R.string.IDMR_TEXT_GENRE_DRAMA : R.string.IDMR_TEXT_GENRE_TVSERIES;
                break;
            case Sports:
                res = R.string.IDMR_TEXT_GENRE_SPORTS;
                break;
            case News_Info:
                res = R.string.IDMR_TEXT_GENRE_NEWS_INFO;
                break;
            case Entertainment:
                res = R.string.IDMR_TEXT_GENRE_ENTERTAINMENT;
                break;
            case Music:
                res = R.string.IDMR_TEXT_GENRE_MUSIC;
                break;
            case Kids:
                res = R.string.IDMR_TEXT_GENRE_KIDS;
                break;
            case Topics_Documentary:
                res = R.string.IDMR_TEXT_GENRE_TOPICS_DOCUMENTARY;
                break;
            default:
                res = R.string.IDMR_TEXT_GENRE_OTHER;
                break;
        }
        return res;
    }

    /**
     * Passing a null text to setText leaves the view empty instead of throwing.
     */
    private void setExtInfo(TextView tv) {
        if (airing != null) {
            String inf = AiringUtils.getAiringExtraText(airing, getActivity());
            tv.setText(inf);
        }
    }

    /**
     * Draws how far the current airing has run as two weighted views. The duration is in seconds
     * and is scaled to milliseconds. Example: start at 20:00 with a duration of 3600 and now 20:15
     * gives (900000) / (3600000) = 0.25, so the active part gets weight 0.25 and the base 0.75.
     */
    private void updateTimebar(LinearLayout parent) {
        if (airing == null) {
            return;
        }

        String startTimeStr = airing.getStartTime();
        int airingDur = airing.getDuration();
        // A zero duration would make the ratio divide by zero, so the bar is not drawn.
        if (TextUtils.isEmpty(startTimeStr) || airingDur == 0) {
            return;
        }

        Date startTime = AiringUtils.parseDate(startTimeStr);
        if (startTime == null) {
            return;
        }

        long startTimeMS = startTime.getTime();
        long endTime = airingDur * 1000 + startTime.getTime();
        Date date = new Date();
        long dateDiff = date.getTime();
        // Before the start or after the end there is no progress to show, so any earlier bar is
        // removed.
        if (dateDiff < startTimeMS || endTime < dateDiff) {
            parent.removeAllViews();
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The window check above keeps this ratio between 0 and 1, so neither weight goes
        // negative.
        float ratio = (float) ((double) (dateDiff - startTimeMS) / (airing.getDuration() * 1000));

        LinearLayout.LayoutParams activeProParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, ratio);
        View activePro = new View(activity);
        activePro.setLayoutParams(activeProParams);
        activePro.setBackgroundResource(R.drawable.ic_nowwatch_progress_active);

        LinearLayout.LayoutParams baseProParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f - ratio);
        View baseProgressBar = new View(activity);
        baseProgressBar.setLayoutParams(baseProParams);
        baseProgressBar.setBackgroundResource(R.drawable.ic_nowwatch_progress_base);

        // Old children are removed first so repeated calls replace the bar instead of stacking
        // segments.
        parent.removeAllViews();
        parent.addView(activePro);
        parent.addView(baseProgressBar);
    }

    /**
     * The summary heading is shown only together with a detail text, never on its own.
     */
    private void setDetailText(ProgramInfo programInfo) {
        if (programInfo != null && programInfo.description != null) {
            Description description = programInfo.description;
            if (description.detail != null) {
                summaryView.setVisibility(View.VISIBLE);
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(description.detail);
            }
        }
    }

    private void setCopyrightText(ProgramInfo programInfo) {
        if (programInfo != null && programInfo.copyright != null) {
            copyrightView.setText("");
            if (detailView.length() != 0) {
                copyrightView.append("\n");
            }
            copyrightView.append(programInfo.copyright);
            copyrightView.setVisibility(View.VISIBLE);
        }
    }

    private void setThumbnailVisible(boolean isVisible) {
        if (isVisible) {
            thumbnailView.setVisibility(View.VISIBLE);
        } else {
            thumbnailView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty URL hides the thumbnail; otherwise the view is shown and the image loader is asked
     * to fill it, with a callback that keeps a reference to this fragment.
     */
    private void loadThumbnail() {
        if (TextUtils.isEmpty(thumbnailUrl)) {
            setThumbnailVisible(false);
            return;
        }
        if (thumbnailView == null) {
            setThumbnailVisible(true);
            return;
        }

        setThumbnailVisible(true);
        getImageLoader().loadImage(thumbnailUrl, thumbnailView, false, new ThumbnailLoadCallback(this));
    }
}
