/*
 * Shows the program currently tuned on a device in a tappable bar. updateFromSignal parses a
 * signal into a program id, looks that id up through the application's EPG program provider, and
 * hands the entry to showProgram. showProgram renders the title with subtitle, the formatted
 * airing time and the channel, and loads a thumbnail through ImageLoader. The favorite button is
 * filled from a per-program image URL in imageUrls; on a miss, a program-info request is sent with
 * the deviceId fixed at construction. programId and currentProgram hold the last shown program, so
 * a repeat signal for a visible bar is skipped, and updateTrackIdButton shows the track-id button
 * only for devices that report support.
 */
package com.draratro.tvsideview.functions.epg.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.analytics.ContentSource;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.epg.EpgProgramUpdater;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.model.EpgProgram;
import com.draratro.tvsideview.common.epg.model.EpgProgramEntry;
import com.draratro.tvsideview.common.listener.SignalListener;
import com.draratro.tvsideview.common.metadata.request.ProgramInfoRequest;
import com.draratro.tvsideview.common.metadata.request.ProgramInfoResponse;
import com.draratro.tvsideview.common.signal.SignalParser;
import com.draratro.tvsideview.common.status.SignalStatus;
import com.draratro.tvsideview.common.util.DateFormatFactory;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.sns.widget.FavoriteButton;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.MarqueeTextView;
import com.draratro.tvsideview.util.imageload.ImageLoader;

import java.util.HashMap;

public class NowWatchingBar extends LinearLayout {

    static final String TAG = NowWatchingBar.class.getSimpleName();

    private MarqueeTextView title;
    private TextView date;
    private TextView channel;
    /**
     * These fields are package-private, unlike the text views, so other classes in this package
     * can reach them.
     */
    ImageView thumbnail;
    FavoriteButton favoriteButton;
    ProgressDialog progressDialog;
    EpgProgramEntry currentProgram;

    private String programId;
    private final String deviceId;
    final Context context;
    /**
     * Maps a program id to the image URL for the favorite button. This class only reads it, and a
     * missing entry leads to fetchProgramInfo.
     */
    final HashMap<String, String> imageUrls = new HashMap<String, String>();

    final Handler handler = new Handler();
    private ImageView trackIdButton;

    public NowWatchingBar(Context context) {
        super(context);
        this.context = context;
        this.deviceId = EpgProgramUpdater.getDeviceId(context);
        initView(context);
    }

    public NowWatchingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.deviceId = EpgProgramUpdater.getDeviceId(context);
        initView(context);
    }

    public NowWatchingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        this.deviceId = EpgProgramUpdater.getDeviceId(context);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.now_playing_bar_selector);
        View.inflate(context, R.layout.nowwatching_bar_layout, this);

        thumbnail = (ImageView) findViewById(R.id.now_watching_image);
        title = (MarqueeTextView) findViewById(R.id.now_watching_title);
        date = (TextView) findViewById(R.id.now_watching_date);
        channel = (TextView) findViewById(R.id.now_watching_ch);
        initFavoriteButton();
        trackIdButton = (ImageView) findViewById(R.id.trackid_button);
        // One dialog is built per bar, with a spinner and the music-recognition message. The back
        // key cannot dismiss it, and this class never shows it.
        progressDialog = new ProgressDialog(context);
        setupProgressDialog(progressDialog);
        setOnClickListener(clickListener);
    }

    private void initFavoriteButton() {
        favoriteButton = (FavoriteButton) findViewById(R.id.now_watching_favorite_button);
        // Starts disabled, and nothing in this class enables it again.
        favoriteButton.setEnabled(false);
    }

    private void setupProgressDialog(ProgressDialog dialog) {
        dialog.setMessage(getContext().getString(R.string.IDMR_TEXT_TRACKID_MUSIC_RECOGNITION));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
    }

    /**
     * Field initializers run right after super(), before initView, so this listener already exists
     * when initView installs it. It is created before context and deviceId are assigned.
     */
    private final View.OnClickListener clickListener = new NowWatchingBarClickListener(this);

    /**
     * Returns true when a program was shown now or is already on screen. Returns false when the
     * signal, its parsed id or the program lookup is missing. A null parsed id also clears
     * programId, so the next valid id is always looked up.
     */
    public boolean updateFromSignal(SignalStatus signal) {
        if (signal == null) {
            return false;
        } else if(signal.getSignal() == null) {
            return false;
        }
        String id = SignalParser.parseId(signal.getSignal());
        if (id == null) {
            programId = null;
            Logger.debug(TAG, "Signal is null");
            return false;
        }

        String newId = id;
        // The id is stored before the lookup. If the lookup then fails, the id is cleared so a
        // repeat of this id retries the lookup.
        if (programId == null) {
            programId = newId;
        } else if (programId.compareTo(newId) != 0) {
            programId = newId;
        } else if (programId.compareTo(newId) == 0 && isShown()) {
            return true;
        }

        EpgProgramEntry program = ((TvSideView) getContext().getApplicationContext()).getEpgProgramProvider().getProgram(programId);

        if (program == null) {
            Logger.debug(TAG, "EpgProgram is null");
            programId = null;
            return false;
        } else if (program.getProgramId() == null) {
            Logger.debug(TAG, "ProgramId is null");
            programId = null;
            return false;
        }

        showProgram(program);

        // Set only after rendering, so it tracks the last program the bar actually displayed.
        currentProgram = program;
        return true;
    }

    private void showProgram(EpgProgramEntry program) {
        String title = program.getTitle();
        String subtitle = program.getSubtitle();
        setTitleAndSubtitle(this.title, title, subtitle);

        date.setText(formatAiringTime(program));

        String sourceName = getChannelName(program.getEpgProgram());
        setTextOrHide(channel, sourceName);

        String thumbnail = program.getPicture().getUrl();
        loadThumbnail(thumbnail);
        // Cleared first, so the previous program's details do not stay on the button while no
        // image URL is known for this one.
        favoriteButton.clearProgramInfo();
        String imageUrl = imageUrls.get(program.getProgramId());
        // A cache miss sends a request instead of filling the button. A hit fills every field at
        // once and tags the content source as the now-watching bar.
        if (imageUrl == null) {
            fetchProgramInfo(program.getProgramId());
        } else {
            favoriteButton.setTitle(program.getTitle());
            favoriteButton.setSubtitle(program.getSubtitle());
            favoriteButton.setImageUrl(imageUrl);
            favoriteButton.setProgramId(program.getProgramId());
            favoriteButton.setAiring(buildAiring(program));
            favoriteButton.setContentSource(ContentSource.nowwatchingbar);
        }
    }

    private CharSequence formatAiringTime(EpgProgramEntry program) {
        // The channel plays no part in the text, so null is passed. The result is the formatted
        // date, a space, then the time range built from start and duration.
        ParceAiring parceAiring = new ParceAiring(program.getStartTime(), program.getDuration(), null);
        StringBuilder str = new StringBuilder();
        DateFormatFactory dff = new DateFormatFactory(context, parceAiring.getStartTime());

        str.append(dff.formatDate()).append(" ").append(dff.formatTimeRange(true, parceAiring.getDuration()));
        return str;
    }

    private String getChannelName(EpgProgram eProgram) {
        return eProgram == null ? null : eProgram.getChannelName();
    }

    /**
     * A null or empty value hides the view. A later non-empty value sets the text and shows the
     * view.
     */
    private void setTextOrHide(TextView tv, String value) {
        if (TextUtils.isEmpty(value)) {
            tv.setVisibility(GONE);
        } else {
            tv.setText(value);
            tv.setVisibility(VISIBLE);
        }
    }

    /**
     * An empty title hides the view even when a subtitle exists. Otherwise a non-empty subtitle is
     * appended after a space, so "News" and "Night" give "News Night".
     */
    private void setTitleAndSubtitle(TextView tv, String title, String subtitle) {
        if (TextUtils.isEmpty(title)) {
            tv.setVisibility(GONE);
        } else {
            if (!TextUtils.isEmpty(subtitle)) {
                title = title + " " + subtitle;
            }
            tv.setText(title);
            tv.setVisibility(VISIBLE);
        }
    }

    private void loadThumbnail(String url) {
        // Hidden before each load. With a context that is not a FragmentActivity, or a null URL,
        // nothing is loaded and the thumbnail stays hidden.
        thumbnail.setVisibility(GONE);

        if (context instanceof FragmentActivity && url != null) {
            // getDimension returns pixels, which are truncated to int for the target size.
            int thumbWidth = (int) getResources().getDimension(R.dimen.now_watching_thumbnail_width);
            int thumbHeight = (int) getResources().getDimension(R.dimen.now_watching_thumbnail_height);
            ImageLoader.getInstance((FragmentActivity) context)
                    .load(url, thumbnail, thumbWidth, thumbHeight, true, new ThumbnailLoadListener(this));
        }
    }

    /**
     * Uses the deviceId fixed at construction, and the reply goes to a ProgramInfoListener bound
     * to this bar. An IllegalArgumentException from the request is only logged, which leaves the
     * favorite button cleared.
     */
    public void fetchProgramInfo(String programId) {

        try {
            ProgramInfoRequest.send(1, programId, deviceId, new ProgramInfoListener(this));
        } catch (IllegalArgumentException e) {
            Logger.error(e);
        }
    }

    private String extractChannelName(ProgramInfoResponse response) {
        String channelName = null;
        if (response != null && response.items != null && response.items.size() != 0) {
            // Only the first item is read. The result stays null when the response or its items
            // are null or empty.
            channelName = response.items.get(0).content.value;
        }

        return channelName;
    }

    /**
     * Returns null when the entry has no EpgProgram, because the channel id comes from it.
     */
    private ParceAiring buildAiring(EpgProgramEntry program) {
        EpgProgram epgProgram = program.getEpgProgram();
        return epgProgram == null ? null : new ParceAiring(program.getStartTime(),
                program.getDuration(),
                epgProgram.getChannelId());
    }

    public boolean isRecording(String channelId) {
        return false;
    }

    /**
     * Like clickListener, this is built during field initialization and handed this bar. It is
     * package-private so code in the same package can use it.
     */
    final SignalListener signalListener = new NowWatchingSignalListener(this);

    /**
     * An IllegalArgumentException from the device lookup hides the button. A device that supports
     * track ID shows the button and gets a new TrackIdClickListener bound to the deviceId passed
     * in, which may differ from the deviceId field.
     */
    public void updateTrackIdButton(String deviceId) {
        DeviceRecord currentDevice;

        try {
            currentDevice = ((TvSideView) getContext().getApplicationContext()).getDeviceRecordManager().getDeviceRecord(deviceId);
        } catch (IllegalArgumentException e) {
            trackIdButton.setVisibility(GONE);
            return;
        }

        if (!currentDevice.isTrackIdAvailable()) {
            trackIdButton.setVisibility(GONE);
        } else {
            trackIdButton.setVisibility(VISIBLE);
            trackIdButton.setOnClickListener(new TrackIdClickListener(this, deviceId));
        }
    }
}
