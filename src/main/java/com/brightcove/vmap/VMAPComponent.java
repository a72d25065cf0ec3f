/*
 * Turns a video's VMAP document into ad cue points and, when playback reaches them, interrupts the
 * content to play VAST linear ads in a VideoAdPlayer, shows image companions and overlays, and
 * reports tracking URLs. All of it runs through the player's shared event emitter: willChangeVideo
 * starts the VMAP download, processVMAP emits one setCuePoint per ad break, the cuePoint event
 * queues breaks, and processAdBreak feeds inline or downloaded VAST ads through processAdList into
 * the currentLinears queue. nextLinear advances those queues and is called again by adCompleted,
 * videoAdSkip and videoAdPlaybackError until both are empty and willResumeContent hands control
 * back. Flags such as isPresentingLinear and hasInitialized gate the content's play and seekTo
 * events while ads run or while the VMAP is still loading.
 */
package com.brightcove.vmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brightcove.iab.vast.Ad;
import com.brightcove.iab.vast.ClickThrough;
import com.brightcove.iab.vast.Companion;
import com.brightcove.iab.vast.CompanionAds;
import com.brightcove.iab.vast.Creative;
import com.brightcove.iab.vast.InLine;
import com.brightcove.iab.vast.Linear;
import com.brightcove.iab.vast.MediaFile;
import com.brightcove.iab.vast.NonLinear;
import com.brightcove.iab.vast.NonLinearAds;
import com.brightcove.iab.vast.Tracking;
import com.brightcove.iab.vast.VAST;
import com.brightcove.iab.vast.VideoClicks;
import com.brightcove.iab.vmap.AdBreak;
import com.brightcove.iab.vmap.AdSource;
import com.brightcove.iab.vmap.AdTagURI;
import com.brightcove.iab.vmap.VASTData;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.display.tasks.LoadImageTask;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * Provides VMAP and VAST ad display behavior. When the next video carries a 'vmapURL'
 * property (and its 'economics' property is not 'FREE'), the VMAP document is downloaded and
 * a cue point is set for every ad break in it.
 * <p>
 * When such a cue point is reached, the content is interrupted, the linear ads of the break
 * are played in a {@link VideoAdPlayer}, and the content is resumed afterwards. Companion and
 * non-linear image ads are displayed as well, and the VAST tracking events are reported.
 * </p>
 */
@Emits(events = {
        "adBreakCompleted",
        "adBreakStarted",
        "completed",
        "error",
        "pause",
        "play",
        "willInterruptContent",
        "willResumeContent",
        "registerPlugin",
        "setCuePoint",
        "vmapInitialized"})
@ListensFor(events = {
        "activityCreated",
        "activityPaused",
        "activityResumed",
        "activitySaveInstanceState",
        "activityStarted",
        "activityStopped",
        "adCompleted",
        "adPaused",
        "adProgress",
        "adResumed",
        "completed",
        "cuePoint",
        "didInterruptContent",
        "fragmentCreatedView",
        "fragmentPaused",
        "fragmentResumed",
        "fragmentSaveInstanceState",
        "fragmentStarted",
        "fragmentStopped",
        "play",
        "progress",
        "seekTo",
        "willChangeVideo",
        "vmapInitialized",
        "videoAdLearnMore",
        "videoAdPlaybackError",
        "videoAdSkip"})
public class VMAPComponent extends AbstractComponent {
    // Package-private, so other classes in this package can log under the same tag.
    static final String TAG = VMAPComponent.class.getSimpleName();
    // Key under which a cue point set by processVMAP carries its AdBreak; OnCuePointListener reads
    // this key to tell ad-break cue points from non-linear ones.
    public static final String AD_BREAK = "adBreak";
    // Bundle keys shared by onSaveInstanceState and onCreate to carry the ad playhead and play
    // state across recreation.
    public static final String AD_PLAYHEAD_POSITION = "adPlayheadPosition";
    public static final String AD_WAS_PLAYING = "adWasPlaying";
    // Key under which a scheduled cue point carries its NonLinear; such a cue point shows an
    // overlay and starts no ad break.
    public static final String NONLINEAR = "nonLinear";
    // Event type emitted once the VMAP has been handled, whether it succeeded or failed;
    // OnPlayListener waits for it before replaying a held play event.
    public static final String VMAP_INITIALIZED = "vmapInitialized";
    // Property of the next Video that holds the VMAP address; if it is absent, no download starts
    // and the play gate is removed.
    public static final String VMAP_URL = "vmapURL";
    // Type given to every cue point this component sets, for ad breaks and scheduled non-linears
    // alike.
    private static final String CUE_POINT_TYPE_AD = "ad";
    // The only MIME types selectUrl accepts; a linear whose media files have other types is
    // skipped.
    private static final String VIDEO_3GPP = "video/3gpp";
    private static final String VIDEO_MP4 = "video/mp4";

    /**
     * Ad breaks reached by cue points and waiting to be processed.
     */
    private List<AdBreak> currentAdBreaks;

    /**
     * Linears of the current ad break waiting to be presented.
     */
    private List<Linear> currentLinears;

    // Set inside the didInterruptContent handler when the first linear of a break starts, and
    // cleared by willResumeContent or a video change; while set, content play and seekTo events
    // are blocked and later linears only swap the ad player's source.
    boolean isPresentingLinear;
    // Last known ad playhead, recorded on pause and restored from the saved bundle on create;
    // onStart seeks the ad player to it, and the value -1 makes onStart skip the seek.
    private int adPlayheadPosition;
    // Whether the ad player was playing when the host paused, so onResume restarts it only in that
    // case.
    private boolean adWasPlaying;
    // The event that the cue point interrupted, taken from the cuePoint event; willResumeContent
    // passes it back as "original" and then clears it, so each break resumes with its own event.
    private Event originalEvent;
    // True only during the forced resume in OnWillChangeVideoListener, so willResumeContent leaves
    // out the "original" property while the video is being replaced.
    private boolean isSwitchingVideos;
    // Set by the content's completed event and cleared on play or video change; while set,
    // willResumeContent does not make up a play event, so content that has ended is not started
    // again after a post-roll.
    private boolean videoHasCompleted;
    // False until the current video's VMAP has been processed or has failed to load; while false,
    // OnPlayListener holds back play events.
    private boolean hasInitialized;
    BaseVideoView baseVideoView;
    // Slots for image companions, filled in the order they were added; clearCompanions empties
    // them before the next break and at the end.
    private List<ViewGroup> companionContainers;
    VideoAdPlayer videoAdPlayer;
    // Single overlay image view, created lazily by displayNonLinear and dropped by clearOverlay.
    private ImageView overlayView;
    // Running total of the minimum suggested durations of the non-linears in the current ad list,
    // where -1 means none has been shown yet; it decides whether a non-linear is shown now or
    // scheduled, and it scales the non-linear quartile thresholds.
    int currentNonLinearMinSuggestedDurations;
    // Every tracking listener registered for the current break, kept so willResumeContent can
    // unregister any that have not fired.
    private List<VMAPEventListener> vmapEventListeners;
    // Token of the learn-more listener of the current linear, or null if none is registered.
    private Integer learnMoreToken;

    /**
     * Creates a new VMAPComponent
     *
     * @param baseVideoView the underlying video player
     */
    public VMAPComponent(BaseVideoView baseVideoView) {
        // The component uses the player's own event emitter, so every emit and listener below goes
        // through the same bus as the player.
        super(baseVideoView.getEventEmitter(), VMAPComponent.class);

        this.baseVideoView = baseVideoView;

        // Announces the plugin under the name "vmap" before any listener is registered.
        Map registerPropertyMap = new HashMap();
        registerPropertyMap.put("pluginName", "vmap");
        eventEmitter.emit("registerPlugin", registerPropertyMap);

        // Core ad-flow listeners; "play" is not among them, because OnWillChangeVideoListener adds
        // or removes it per video depending on whether the video has a VMAP address.
        addListener("completed", new OnCompletedListener());
        addListener("cuePoint", new OnCuePointListener());
        addListener("willChangeVideo", new OnWillChangeVideoListener());
        addListener("seekTo", new OnSeekToListener());
        addListener("adCompleted", new OnAdCompletedListener());
        addListener("videoAdPlaybackError", new OnVideoAdPlaybackErrorListener());
        addListener("videoAdSkip", new OnVideoAdSkipListener());

        // Activity and fragment lifecycle support.
        addListener("activityCreated", new OnActivityCreatedListener());
        addListener("activityPaused", new OnActivityPausedListener());
        addListener("activityResumed", new OnActivityResumedListener());
        addListener("activitySaveInstanceState", new OnActivitySaveInstanceStateListener());
        addListener("activityStarted", new OnActivityStartedListener());
        addListener("activityStopped", new OnActivityStoppedListener());
        // Fragment events map onto the same private handlers as the activity events, so either
        // kind of host keeps the ad player in step.
        addListener("fragmentCreatedView", new OnFragmentCreatedViewListener());
        addListener("fragmentPaused", new OnFragmentPausedListener());
        addListener("fragmentResumed", new OnFragmentResumedListener());
        addListener("fragmentStarted", new OnFragmentStartedListener());
        addListener("fragmentSaveInstanceState", new OnFragmentSaveInstanceStateListener());
        addListener("fragmentStopped", new OnFragmentStoppedListener());

        // Created once and reused for every ad; it is attached to the player view only while a
        // break runs.
        videoAdPlayer = new VideoAdPlayer(baseVideoView);
        currentAdBreaks = new ArrayList<>();
        currentLinears = new ArrayList<>();
        vmapEventListeners = new ArrayList<>();
        companionContainers = new ArrayList<>();
    }

    // executeOnExecutor is guarded by an SDK version check.
    @SuppressLint("NewApi")
    private void processAdBreak(AdBreak adBreak) {
        // Only linear breaks are handled; a break of any other type is logged and ignored.
        switch (adBreak.getTypeAsEnum()) {
            case LINEAR:
                AdSource adSource = adBreak.getAdSource();
                if (adSource != null) {
                    switch (adSource.getType()) {
                        case VAST_DATA:
                            VASTData vastData = adSource.getVASTData();
                            if (vastData != null) {
                                VAST vast = vastData.getVAST();
                                if (vast != null) {
                                    // Resets the non-linear schedule before the inline ads are
                                    // read, so the first non-linear of this break is displayed at
                                    // once rather than scheduled.
                                    currentNonLinearMinSuggestedDurations = -1;
                                    processAdList(vast.getAdList());
                                }
                            }
                            break;
                        // The ad tag address is passed to a VASTDownloadTask together with this
                        // component, and this method returns without queuing anything.
                        case AD_TAG_URI:
                            AdTagURI adTagURI = adSource.getAdTagURI();
                            if (adTagURI != null) {
                                VASTDownloadTask vastDownloadTask = new VASTDownloadTask(this);
                                // On HONEYCOMB and later the thread pool executor is used, because
                                // execute() runs AsyncTasks one after another on those versions
                                // and the download would otherwise wait behind other tasks.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    vastDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adTagURI.getText());
                                } else {
                                    vastDownloadTask.execute(adTagURI.getText());
                                }
                            }
                            break;
                        case CUSTOM_AD_DATA:
                            Log.e(TAG, "Custom ad data not supported yet.");
                            break;
                        default:
                            Log.e(TAG, "Unexpected ad source type: " + adSource.getType());
                            break;
                    }
                }
                break;
            default:
                Log.w(TAG, String.format("Unsupported <AdBreak> breakType attribute value: %s.  Element ignored.", adBreak.getTypeAsEnum()));
                break;
        }
    }

    // Sets the ad's id and title on the ad player, then queues or shows its creatives; when one
    // list holds several ads, the last one processed leaves its id and title on the player,
    // because all ads are read before nextLinear plays anything.
    private void processInLine(Ad ad) {
        videoAdPlayer.setAdId(ad.getId());
        InLine inLine = ad.getInLine();
        videoAdPlayer.setAdTitle(inLine.getAdTitle());
        processCreatives(inLine.getCreatives());
    }

    // Linears are only queued here, for nextLinear to play in order, while companions and
    // non-linears are shown or scheduled at once; creative types not named in the switch are
    // passed over.
    private void processCreatives(List<Creative> creatives) {
        for (Creative creative : creatives) {
            switch (creative.getType()) {
                case LINEAR:
                    Linear linear = creative.getLinear();
                    currentLinears.add(linear);
                    break;
                case COMPANION_ADS:
                    processCompanionAds(creative.getCompanionAds());
                    break;
                case NONLINEAR_ADS:
                    processNonLinearAds(creative.getNonLinearAds());
                    break;
            }
        }
    }

    /**
     * Method to handle the processing of a linear ad with its tracking events.
     *
     */
    private void processLinear(Linear linear) {
        // A linear with no 3GPP or MP4 file is skipped by moving straight on to the next queued
        // item, before any tracking listener is registered for it.
        if (selectUrl(linear) == null) {
            nextLinear();
            return;
        }
        // Each tracking element becomes a one-shot listener keyed to the matching ad event;
        // elements whose type has no case here are only logged.
        for (Tracking tracking : linear.getTrackingEvents()) {
            switch (tracking.getEventAsEnum()) {
                case CREATIVE_VIEW:
                    creativeView(tracking);
                    break;
                case START:
                    start(tracking);
                    break;
                case FIRST_QUARTILE:
                    firstQuartile(tracking);
                    break;
                case MIDPOINT:
                    midpoint(tracking);
                    break;
                case THIRD_QUARTILE:
                    thirdQuartile(tracking);
                    break;
                case COMPLETE:
                    complete(tracking);
                    break;
                case PROGRESS:
                    progress(tracking);
                    break;
                case SKIP:
                    skip(tracking);
                    break;
                case PAUSE:
                    pause(tracking);
                    break;
                case RESUME:
                    resume(tracking);
                    break;
                default:
                    Log.v(TAG, "Unsupported tracking type: " + tracking.getEventAsEnum());
                    break;
            }
        }
        // Playback starts before the click-through is wired up, so the learn-more listener is
        // always that of the linear now playing.
        presentAd(linear);
        // Drops the previous linear's learn-more listener, so a click opens only the current ad's
        // click-through address.
        if (learnMoreToken != null) {
            eventEmitter.off("videoAdLearnMore", learnMoreToken);
            learnMoreToken = null;
        }
        // If the linear has no VideoClicks element, no listener is registered and the learn-more
        // flag keeps whatever the previous linear set.
        VideoClicks videoClicks = linear.getVideoClicks();
        if (videoClicks != null) {
            final ClickThrough clickThrough = videoClicks.getClickThrough();
            if (clickThrough != null) {
                learnMoreToken = eventEmitter.on("videoAdLearnMore", new EventListener() {
                    @Override
                    public void processEvent(Event event) {
                        // Opening the address needs an Activity context to start the view intent;
                        // any exception, such as no app being able to handle the address, is
                        // reported as an error event instead of being thrown.
                        try {
                            if (baseVideoView.getContext() instanceof Activity) {
                                Activity activity = (Activity) baseVideoView.getContext();
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough.getText())));
                            } else {
                                Log.w(TAG, "Unable open browser for click through, due to lack of Activity");
                            }
                        } catch (Exception e) {
                            Map<String, Object> properties = new HashMap<>();
                            properties.put("errorMessage", "Click through failed: " + clickThrough.getText());
                            properties.put("error", e);
                            eventEmitter.emit("error", properties);
                        }
                    }
                });
                videoAdPlayer.setLearnMoreEnabled(true);
            } else {
                videoAdPlayer.setLearnMoreEnabled(false);
            }
        }
    }

    // Reports the creativeView URL on the first adProgress whose playhead is above zero, then
    // unregisters itself; an ad that only ever reports 0 never triggers it.
    private void creativeView(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                int playheadPosition = (int) event.properties.get("playheadPosition");
                if (playheadPosition > 0) {
                    track(tracking.getText());
                    // Removing itself by its stored token makes each tracking URL fire at most
                    // once per linear.
                    eventEmitter.off(eventType, this.token);
                }
            }
        };
        eventListener.eventType = "adProgress";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        // Removed again in willResumeContent()
        vmapEventListeners.add(eventListener);
    }

    // Unlike creativeView, start fires on the very first adProgress, whatever its playhead.
    private void start(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                track(tracking.getText());
                eventEmitter.off(eventType, this.token);
            }
        };
        eventListener.eventType = "adProgress";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        vmapEventListeners.add(eventListener);
    }

    // Compares the playhead with a quarter of the duration carried by the same adProgress event;
    // with a duration of 20000, the first event with a playhead above 5000 fires it. Both
    // properties are cast to int, so they must be Integers.
    private void firstQuartile(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                if ((int) event.properties.get("playheadPosition") > 0.25 * (int) event.properties.get("duration")) {
                    track(tracking.getText());
                    eventEmitter.off(eventType, this.token);
                }
            }
        };
        eventListener.eventType = "adProgress";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        vmapEventListeners.add(eventListener);
    }

    // Same pattern at one half: with a duration of 20000, it fires on the first playhead above
    // 10000.
    private void midpoint(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                if ((int) event.properties.get("playheadPosition") > 0.5 * (int) event.properties.get("duration")) {
                    track(tracking.getText());
                    eventEmitter.off(eventType, this.token);
                }
            }
        };
        eventListener.eventType = "adProgress";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        vmapEventListeners.add(eventListener);
    }

    // Same pattern at three quarters: with a duration of 20000, it fires on the first playhead
    // above 15000.
    private void thirdQuartile(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                if ((int) event.properties.get("playheadPosition") > 0.75 * (int) event.properties.get("duration")) {
                    track(tracking.getText());
                    eventEmitter.off(eventType, this.token);
                }
            }
        };
        eventListener.eventType = "adProgress";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        vmapEventListeners.add(eventListener);
    }

    // Tied to adCompleted rather than adProgress, so it fires when the ad player reports the end
    // of the ad, alongside OnAdCompletedListener on the same event.
    private void complete(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                track(tracking.getText());
                eventEmitter.off(eventType, this.token);
            }
        };
        eventListener.eventType = "adCompleted";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        vmapEventListeners.add(eventListener);
    }

    // Fires once the ad playhead passes the element's offset as converted by getOffsetAsPosition;
    // an offset of 10000 fires on the first adProgress above 10000.
    private void progress(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                if ((int) event.properties.get("playheadPosition") > tracking.getOffsetAsPosition()) {
                    track(tracking.getText());
                    eventEmitter.off(eventType, this.token);
                }
            }
        };
        eventListener.eventType = "adProgress";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        vmapEventListeners.add(eventListener);
    }

    /**
     * Scan a Linear's media file list and return a Url to a media file, preferring 3GPP over MP4.
     *
     * @param linear the linear ad to find a suitable media file for
     */
    private String selectUrl(Linear linear) {
        // The map is keyed by MIME type, so among several files of one type the last listed wins.
        // For files [mp4 A, 3gpp B, 3gpp C] the result is C; for [mp4 A] it is A; for a list with
        // neither type it is null.
        Map<String, String> mediaFileUrls = new HashMap<>();
        for (MediaFile mediaFile : linear.getMediaFiles()) {
            mediaFileUrls.put(mediaFile.getType(), mediaFile.getText());
        }
        String mediaFileUrl = mediaFileUrls.get(VIDEO_3GPP);
        return (null == mediaFileUrl) ? mediaFileUrls.get(VIDEO_MP4) : mediaFileUrl;
    }

    /**
     * Plays the linear ad, inserting the ad player and interrupting the content first
     * if no linear is being presented yet.
     *
     * @param linear the linear ad we want to display
     */
    private void presentAd(final Linear linear) {
        // Picks the same URL that processLinear just checked, since selectUrl depends only on the
        // linear.
        final String url = selectUrl(linear);
        if (url != null) {
            // For the first linear of a break, playback is deferred until the player reports
            // didInterruptContent, so the ad starts only after the content has been interrupted.
            if (!isPresentingLinear) {
                // If we have not already presented an ad, then insert the ad
                // insertion layer and emit the ad break started event.
                eventEmitter.once("didInterruptContent", new EventListener() {
                    @Override
                    public void processEvent(Event event) {
                        // willResumeContent removes the view at the end of every break, and this
                        // parent check keeps it from being added twice when it is still attached.
                        if (null == videoAdPlayer.getParent()) {
                            FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    Gravity.CENTER);
                            baseVideoView.addView(videoAdPlayer, videoLayoutParams);
                        }
                        videoAdPlayer.setVideoPath(url);
                        videoAdPlayer.start();
                        // Set only once the ad actually starts, so the gating of content play and
                        // seek begins with the ad and not with the request.
                        isPresentingLinear = true;
                        eventEmitter.emit("adBreakStarted");
                    }
                });

                // Emitted after the once listener is registered, so the listener is in place
                // however soon didInterruptContent follows.
                eventEmitter.emit("willInterruptContent");
            } else {
                // If we have already presented an ad, then just
                // play the next ad.
                videoAdPlayer.setVideoPath(url);
                videoAdPlayer.start();
            }
            // Set the ad insertion layer to show the skip button after the specified amount of time.
            videoAdPlayer.setSkipOffset(linear.getSkipoffsetAsPosition());
        }
    }

    // Containers are used in the order they are added; adding one does not fill it with companions
    // of an ad that has already been processed.
    public void addCompanionContainer(ViewGroup companionContainer) {
        companionContainers.add(companionContainer);
    }

    @SuppressLint("NewApi")
    private void processCompanionAds(CompanionAds companionAds) {
        // Each image companion takes the next free container, and containerCount grows only when
        // one is placed, so skipped companions use no slot. With three image companions and two
        // containers, the third only logs a warning. The count restarts at zero for each
        // CompanionAds element, so a second element in the same ad list adds views to the first
        // container again.
        List<Companion> companions = companionAds.getCompanionList();
        int containerCount = 0;
        for (int ii = 0; ii < companions.size(); ii++) {
            Companion companion = companions.get(ii);
            if (companion.getStaticResource() != null) {
                if (companion.getStaticResource().getCreativeType().startsWith("image/")) {
                    if (companionContainers.size() > containerCount) {
                        URI companionImageUri = companion.getStaticResource().getTextAsUri();
                        ImageView companionImageView = new ImageView(baseVideoView.getContext());
                        ViewGroup companionContainer = companionContainers.get(containerCount);
                        // The image view is attached first and filled later by LoadImageTask,
                        // which also receives the emitter.
                        companionContainer.addView(companionImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        try {
                            LoadImageTask loadImageTask = new LoadImageTask(companionImageView, eventEmitter);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                loadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, companionImageUri);
                            } else {
                                loadImageTask.execute(companionImageUri);
                            }
                            Log.d(TAG, String.format("Loading the companion ad with id '%s' into the slot with id '%s'.", companion.getId(), companionContainer.getId()));
                        } catch (Exception e) {
                            Log.e(TAG, String.format("Could not put the companion ad with id '%s' into the slot with id '%s'.", companion.getId(), companionContainer.getId()), e);
                        }
                        containerCount++;
                    } else {
                        Log.w(TAG, "Not enough companion containers: companions = " + companions.size() + ", containers = " + companionContainers.size());
                    }
                } else {
                    Log.w(TAG, "Unsupported static resource type: " + companion.getStaticResource().getCreativeType());
                }
            }
            // IFrame and HTML resources are checked independently of the static one, so a
            // companion carrying several has only its image shown.
            if (companion.getIFrameResource() != null) {
                Log.w(TAG, "Companion IFrameResource not supported yet.");
            }
            if (companion.getHtmlResource() != null) {
                Log.w(TAG, "Companion HtmlResource not supported yet.");
            }
        }
    }

    private void processNonLinearAds(NonLinearAds nonLinearAds) {
        // Non-linears are shown or scheduled before the tracking listeners are registered;
        // creativeView and start are reported at once rather than on a progress event.
        List<NonLinear> nonLinears = nonLinearAds.getNonLinearList();
        for (int ii = 0; ii < nonLinears.size(); ii++) {
            NonLinear nonLinear = nonLinears.get(ii);
            processNonLinear(nonLinear);
        }
        for (Tracking tracking : nonLinearAds.getTrackingEvents()) {
            switch (tracking.getEventAsEnum()) {
                case CREATIVE_VIEW:
                    track(tracking.getText());
                    break;
                case START:
                    track(tracking.getText());
                    break;
                case FIRST_QUARTILE:
                    nonLinearFirstQuartile(tracking);
                    break;
                case MIDPOINT:
                    nonLinearMidpoint(tracking);
                    break;
                case THIRD_QUARTILE:
                    nonLinearThirdQuartile(tracking);
                    break;
                case COMPLETE:
                    nonLinearComplete(tracking);
                    break;
                case PROGRESS:
                    nonLinearProgress(tracking);
                    break;
                default:
                    Log.v(TAG, "Unsupported tracking type: " + tracking.getEventAsEnum());
                    break;
            }
        }
    }

    private void processNonLinear(NonLinear nonLinear) {
        if (nonLinear.getStaticResource() != null) {
            if (nonLinear.getStaticResource().getCreativeType().startsWith("image/")) {
                try {
                    // -1 marks the first image non-linear of the current ad list: it is displayed
                    // at once and its duration seeds the total. Later ones become cue points after
                    // all earlier durations. At position 60000 with durations 10000, 5000 and
                    // 8000, the second is set at 70000 and the third at 75000, and the total ends
                    // at 23000.
                    if (currentNonLinearMinSuggestedDurations == -1) {
                        displayNonLinear(nonLinear);
                        currentNonLinearMinSuggestedDurations = nonLinear.getMinSuggestedDurationAsPosition();
                    } else {
                        int at = baseVideoView.getCurrentPosition() + currentNonLinearMinSuggestedDurations;
                        Map<String, Object> properties = new HashMap<>();
                        properties.put(NONLINEAR, nonLinear);
                        // The cue point carries the non-linear under NONLINEAR, so
                        // OnCuePointListener shows it without starting an ad break.
                        CuePoint cuePoint = new CuePoint(at, CUE_POINT_TYPE_AD, properties);
                        Map<String, Object> map = new HashMap<>();
                        map.put("cue_point", cuePoint);
                        eventEmitter.emit("setCuePoint", map);
                        currentNonLinearMinSuggestedDurations = currentNonLinearMinSuggestedDurations + nonLinear.getMinSuggestedDurationAsPosition();
                    }
                } catch (Exception e) {
                    Log.e(TAG, String.format("Could not put the nonLinear ad with id '%s' into the slot with id '%s'.", nonLinear.getId(), overlayView.getId()), e);
                }
            } else {
                Log.w(TAG, "Unsupported static resource type: " + nonLinear.getStaticResource().getCreativeType());
            }
        }
        if (nonLinear.getIFrameResource() != null) {
            Log.w(TAG, "NonLinear IFrameResource not supported yet.");
        }
        if (nonLinear.getHtmlResource() != null) {
            Log.w(TAG, "NonLinear HtmlResource not supported yet.");
        }
    }

    // Listens to the content's progress events rather than the ad player's, and reads the running
    // total when each event arrives, not when the listener is made. With a total of 23000, it
    // fires on the first content playhead above 5750. The threshold is measured against the
    // content playhead itself, not against the moment the overlay appeared.
    private void nonLinearFirstQuartile(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                if ((int) event.properties.get("playheadPosition") > 0.25 * currentNonLinearMinSuggestedDurations) {
                    track(tracking.getText());
                    eventEmitter.off(eventType, this.token);
                }
            }
        };
        eventListener.eventType = "progress";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        vmapEventListeners.add(eventListener);
    }

    // Same pattern at one half of the running total: with 23000, it fires on the first content
    // playhead above 11500.
    private void nonLinearMidpoint(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                if ((int) event.properties.get("playheadPosition") > 0.5 * currentNonLinearMinSuggestedDurations) {
                    track(tracking.getText());
                    eventEmitter.off(eventType, this.token);
                }
            }
        };
        eventListener.eventType = "progress";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        vmapEventListeners.add(eventListener);
    }

    // Same pattern at three quarters of the running total: with 23000, it fires on the first
    // content playhead above 17250.
    private void nonLinearThirdQuartile(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                if ((int) event.properties.get("playheadPosition") > 0.75 * currentNonLinearMinSuggestedDurations) {
                    track(tracking.getText());
                    eventEmitter.off(eventType, this.token);
                }
            }
        };
        eventListener.eventType = "progress";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        vmapEventListeners.add(eventListener);
    }

    // Fires once the content playhead passes the whole running total, for example above 23000.
    private void nonLinearComplete(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                if ((int) event.properties.get("playheadPosition") > currentNonLinearMinSuggestedDurations) {
                    track(tracking.getText());
                    eventEmitter.off(eventType, this.token);
                }
            }
        };
        eventListener.eventType = "progress";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        vmapEventListeners.add(eventListener);
    }

    // Fires once the content playhead passes the element's offset, the same rule as the linear
    // progress listener but on content progress.
    private void nonLinearProgress(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                if ((int) event.properties.get("playheadPosition") > tracking.getOffsetAsPosition()) {
                    track(tracking.getText());
                    eventEmitter.off(eventType, this.token);
                }
            }
        };
        eventListener.eventType = "progress";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        vmapEventListeners.add(eventListener);
    }

    // Reports only the first adPaused of the linear, because the listener removes itself; later
    // pauses are not tracked.
    private void pause(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                track(tracking.getText());
                eventEmitter.off(eventType, this.token);
            }
        };
        eventListener.eventType = "adPaused";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        vmapEventListeners.add(eventListener);
    }

    // Likewise reports only the first adResumed of the linear.
    private void resume(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                track(tracking.getText());
                eventEmitter.off(eventType, this.token);
            }
        };
        eventListener.eventType = "adResumed";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        vmapEventListeners.add(eventListener);
    }

    // Registered on the same event as OnVideoAdSkipListener, so a skip both reports this URL and
    // advances to the next item.
    private void skip(final Tracking tracking) {
        VMAPEventListener eventListener = new VMAPEventListener() {
            @Override
            public void processEvent(Event event) {
                track(tracking.getText());
                eventEmitter.off(eventType, this.token);
            }
        };
        eventListener.eventType = "videoAdSkip";
        eventListener.token = eventEmitter.on(eventListener.eventType, eventListener);
        vmapEventListeners.add(eventListener);
    }

    // Package-private; it takes the VMAP XML text, parses it, and turns each ad break into one
    // setCuePoint request whose properties carry the break under AD_BREAK.
    void processVMAP(String vmapData) {
        try {
            final VMAP vmap = new VMAP(vmapData);
            vmap.parse();

            // Set cue points
            for (final AdBreak adBreak : vmap.getAdBreakList()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put(AD_BREAK, adBreak);
                Log.v(TAG, "timeoffset: " + adBreak.getTimeOffset());

                CuePoint cuePoint;
                // "start" or "0%" becomes a BEFORE cue point and "end" or "100%" an AFTER one; any
                // other offset is converted by getTimeOffsetAsPosition into a fixed position.
                if (adBreak.getTimeOffset().equals("start") || adBreak.getTimeOffset().equals("0%")) {
                    cuePoint = new CuePoint(CuePoint.PositionType.BEFORE, CUE_POINT_TYPE_AD, properties);
                } else if (adBreak.getTimeOffset().equals("end") || adBreak.getTimeOffset().equals("100%")) {
                    cuePoint = new CuePoint(CuePoint.PositionType.AFTER, CUE_POINT_TYPE_AD, properties);
                } else {
                    Log.v(TAG, "timeoffset as position: " + adBreak.getTimeOffsetAsPosition());
                    cuePoint = new CuePoint(adBreak.getTimeOffsetAsPosition(), CUE_POINT_TYPE_AD, properties);
                }

                Map<String, Object> map = new HashMap<>();
                map.put("cue_point", cuePoint);
                eventEmitter.emit("setCuePoint", map);
            }

            // Initialization is flagged and announced in both branches, so play events held by
            // OnPlayListener are released even when the document cannot be parsed; only
            // XmlPullParserException is caught here.
            hasInitialized = true;
            eventEmitter.emit(VMAP_INITIALIZED);
        } catch (XmlPullParserException e) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("errorMessage", e.getLocalizedMessage());
            properties.put("error", e);
            eventEmitter.emit("error", properties);
            hasInitialized = true;
            eventEmitter.emit(VMAP_INITIALIZED);
        }
    }

    // Takes VAST XML text for the current break and resets the non-linear schedule first, as the
    // inline branch of processAdBreak does.
    void processVAST(String vastData) {
        currentNonLinearMinSuggestedDurations = -1;
        try {
            VAST vast = new VAST(vastData);
            vast.parseDocument();
            processAdList(vast.getAdList());
        } catch (XmlPullParserException e) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("errorMessage", e.getLocalizedMessage());
            properties.put("error", e);
            eventEmitter.emit("error", properties);
            // After a parse failure the error is reported and nextLinear moves on to any remaining
            // linears or breaks, or resumes the content if there are none.
            nextLinear();
        }
    }

    private void processAdList(final List<Ad> adList) {
        // A null or empty list resumes content at once through willResumeContent(false), which
        // emits no adBreakCompleted.
        if ((adList != null) && (adList.size() > 0)) {
            for (Ad ad : adList) {
                Ad.Type adType = ad.getType();
                // Ads with no type are skipped without a log entry.
                if (adType != null) {
                    switch (adType) {
                        case IN_LINE:
                            processInLine(ad);
                            break;
                        case WRAPPER:
                            processWrapper(ad);
                            break;
                        default:
                            Log.e(TAG, "Unsupported ad type: " + ad.getType());
                    }
                }
            }
            // Called after every ad's creatives are queued, so the queued linears play in order.
            nextLinear();
        } else {
            willResumeContent(false);
        }
    }

    // Only the wrapper's own creatives are used; no further VAST document is requested here.
    private void processWrapper(Ad ad) {
        processCreatives(ad.getWrapper().getCreatives());
    }

    /**
     * Method to handle the activity created and fragment created view events.
     *
     * @param event the event that triggered the call
     */
    private void onCreate(Event event) {
        // Reads back the values written by onSaveInstanceState; without a bundle, both fields keep
        // their current values.
        Bundle state = (Bundle) event.properties.get("instanceState");
        if (null != state) {
            adPlayheadPosition = state.getInt(AD_PLAYHEAD_POSITION);
            adWasPlaying = state.getBoolean(AD_WAS_PLAYING);
        }
    }

    /**
     * Method to handle the activity and fragment started events.
     */
    private void onStart() {
        // Reloads the ad player's source with the no-argument setVideoPath, then seeks to the
        // remembered position unless it is -1.
        videoAdPlayer.setVideoPath();
        if (-1 != adPlayheadPosition) {
            videoAdPlayer.seekTo(adPlayheadPosition);
        }
    }

    /**
     * Method to handle the activity and fragment paused events.
     */
    private void onPause() {
        // The position is recorded whether or not the ad was playing, so onStart can seek to it in
        // either case.
        if (videoAdPlayer.isPlaying()) {
            videoAdPlayer.pause();
            adWasPlaying = true;
        } else {
            adWasPlaying = false;
        }
        adPlayheadPosition = videoAdPlayer.getCurrentPosition();
    }

    /**
     * Method to handle the activity and fragment resumed events.
     */
    private void onResume() {
        if (adWasPlaying) {
            videoAdPlayer.start();
        }
    }

    /**
     * Method to handle the activity and fragment save instance state events.
     *
     * @param event the event that triggered the call
     */
    private void onSaveInstanceState(Event event) {
        Bundle outInstanceState = (Bundle) event.properties.get("instanceState");
        if (null != outInstanceState) {
            // Written under the same keys that onCreate reads back.
            outInstanceState.putInt(AD_PLAYHEAD_POSITION, adPlayheadPosition);
            outInstanceState.putBoolean(AD_WAS_PLAYING, adWasPlaying);
        }
    }

    /**
     * Method to handle the activity and fragment stopped events.
     */
    private void onStop() {
        // Stopping here is undone by onStart, which reloads the source and seeks.
        videoAdPlayer.stopPlayback();
    }

    /**
     * Callback when downloading the VMAP XML document fails.
     *
     * @param exception the error that caused the failure
     */
    void onDownloadError(Exception exception) {
        // Emit error
        Map<String, Object> errorProperties = new HashMap<>();
        errorProperties.put("errorMessage", "VMAP download failed.");
        errorProperties.put("error", exception);
        eventEmitter.emit("error", errorProperties);

        // As with a parse failure, marking initialization lets held play events through, so the
        // content can play without ads.
        hasInitialized = true;
        eventEmitter.emit(VMAP_INITIALIZED);
    }

    private void willResumeContent() {
        // Used when a linear was shown or a video change cuts a break short, so adBreakCompleted
        // is emitted.
        willResumeContent(true);
    }

    private void willResumeContent(boolean adBreakCompleted) {
        Log.d(TAG, "willResumeContent: originalEvent = " + originalEvent);
        // Clears the flag and detaches the ad player first, so play and seek are no longer gated
        // when willResumeContent goes out.
        isPresentingLinear = false;
        baseVideoView.removeView(videoAdPlayer);
        Map<String, Object> properties = new HashMap<>();
        if (!isSwitchingVideos) {
            // After a mid-roll with no original event, a new play event with skipCuePoints set to
            // true is passed as "original". After the content has completed, nothing is made up
            // and "original" is null.
            if (originalEvent == null && !videoHasCompleted) {
                originalEvent = new Event("play");
                originalEvent.properties.put("skipCuePoints", true);
            }
            properties.put("original", originalEvent);
        }
        // adBreakCompleted goes out before willResumeContent, so listeners see the break end
        // before the content resumes.
        if (adBreakCompleted) {
            eventEmitter.emit("adBreakCompleted");
        }
        eventEmitter.emit("willResumeContent", properties);
        // Removes tracking listeners that have not fired, such as thirdQuartile of a skipped ad,
        // so they cannot report during a later ad.
        for (VMAPEventListener listener : vmapEventListeners) {
            eventEmitter.off(listener.eventType, listener.token);
        }
        vmapEventListeners.clear();
        // Cleared so a later break does not resume with this break's event.
        originalEvent = null;
    }

    /**
     * Method to present the next linear or if none to return to the main video.
     */
    private void nextLinear() {
        // Priority is queued linears first, then queued breaks, then the resume. For a break with
        // two linears, the first call plays linear 1, adCompleted plays linear 2, and the next
        // adCompleted finds both queues empty with isPresentingLinear set, so it clears overlay
        // and companions and resumes with adBreakCompleted.
        if (!currentLinears.isEmpty()) {
            processLinear(currentLinears.remove(0));
        } else if (!currentAdBreaks.isEmpty()) {
            // Overlay and companions of the previous break are removed before the next break adds
            // its own.
            clearOverlay();
            clearCompanions();
            processAdBreak(currentAdBreaks.remove(0));
        } else if (isPresentingLinear) {
            clearOverlay();
            clearCompanions();
            willResumeContent();
        } else {
            // When no linear was presented, content resumes without adBreakCompleted, and any
            // overlay or companions stay in place.
            willResumeContent(false);
        }
    }

    @SuppressLint("NewApi")
    private void displayNonLinear(final NonLinear nonLinear) {
        // The overlay view is created and attached when none is attached. Later non-linears load
        // their images into the same view until it is cleared.
        if (null == overlayView) {
            overlayView = new ImageView(baseVideoView.getContext());
            // The size comes from the non-linear that creates the view; later non-linears loaded
            // into it keep that size until clearOverlay drops the view.
            FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(
                    nonLinear.getWidthAsInt(),
                    nonLinear.getHeightAsInt(),
                    Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            baseVideoView.addView(overlayView, imageViewLayoutParams);
        }
        LoadImageTask loadImageTask = new LoadImageTask(overlayView, eventEmitter);
        URI nonLinearImageUri = nonLinear.getStaticResource().getTextAsUri();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nonLinearImageUri);
        } else {
            loadImageTask.execute(nonLinearImageUri);
        }
        Log.d(TAG, String.format("Loading the nonLinear ad with id '%s' into the slot with id '%s'.", nonLinear.getId(), overlayView.getId()));
    }

    private void clearOverlay() {
        // Nulling the field makes the next displayNonLinear build a new view sized for its own
        // non-linear.
        baseVideoView.removeView(overlayView);
        overlayView = null;
    }

    private void clearCompanions() {
        // The containers stay registered; only their child views are removed.
        for (ViewGroup companionContainer : companionContainers) {
            companionContainer.removeAllViews();
        }
    }

    /**
     * Returns the video ad player used to present ads.
     *
     * @return a video ad player instance
     */
    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    @SuppressLint("NewApi") // There is an if to take care of this.
    final void track(String trackingEventUrl) {
        Log.v(TAG, "track: " + trackingEventUrl);
        TrackerTask trackerTask = new TrackerTask(eventEmitter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            trackerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trackingEventUrl);
        } else {
            trackerTask.execute(trackingEventUrl);
        }
    }

    // Carries its own event type and registration token, so it can remove itself after firing and
    // willResumeContent can remove all of them at once.
    abstract class VMAPEventListener implements EventListener {
        String eventType;
        int token;
    }

    // Added only for videos that have a VMAP address, by OnWillChangeVideoListener.
    class OnPlayListener implements EventListener {
        private OnPlayListener() {}

        @Override
        public void processEvent(final Event event) {
            Log.v(TAG, "isPresentingLinear = " + isPresentingLinear + ", hasInitialized = " + hasInitialized);
            // Blocks play while an ad is being presented or before the VMAP is ready; the player's
            // default handling and any later listeners are both stopped.
            if (isPresentingLinear || !hasInitialized) {
                event.stopPropagation();
                event.preventDefault();
            }
            // Each held play registers its own replay, so two plays during loading are replayed
            // twice; the replay passes through this listener again, and by then hasInitialized is
            // true.
            if (!hasInitialized) {
                // Replay the play event once the VMAP document has been processed.
                eventEmitter.once(VMAP_INITIALIZED, new EventListener() {
                    @Override
                    public void processEvent(Event e) {
                        eventEmitter.emit(event.getType(), event.properties);
                    }
                });
            }
            // Any play clears the completion flag, so willResumeContent will again make up a play
            // event after later breaks.
            videoHasCompleted = false;
        }
    }

    private class OnActivityCreatedListener implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            onCreate(event);
        }
    }

    private class OnActivityPausedListener implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            onPause();
        }
    }

    private class OnActivityResumedListener implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            onResume();
        }
    }

    private class OnActivitySaveInstanceStateListener implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            onSaveInstanceState(event);
        }
    }

    private class OnActivityStartedListener implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            onStart();
        }
    }

    private class OnActivityStoppedListener implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            onStop();
        }
    }

    private class OnAdCompletedListener implements EventListener {
        @Override
        public void processEvent(Event event) {
            Log.v(TAG, "OnAdCompletedListener");
            // A finished ad advances to the next queued linear or break, or resumes the content.
            nextLinear();
        }
    }

    private class OnCompletedListener implements EventListener {
        @Override
        public void processEvent(Event event) {
            Log.v(TAG, "OnCompletedListener");
            // Only records completion; willResumeContent reads the flag when it builds the resume
            // event.
            videoHasCompleted = true;
        }
    }

    private class OnCuePointListener implements EventListener {
        @Override
        public void processEvent(Event event) {
            // Only handle cue point ranges that run forward.
            if (event.getIntegerProperty("startTime") <= event.getIntegerProperty("endTime")) {
                // The interrupted event is stored before breaks are queued, so willResumeContent
                // can hand it back when the break ends.
                originalEvent = (Event) event.properties.get("original");
                Log.v(TAG, "original event: " + originalEvent);
                List<CuePoint> cuePoints = (List<CuePoint>) event.properties.get("cue_points");
                if (null != cuePoints) {
                    for (CuePoint cuePoint : cuePoints) {
                        Map<String, Object> properties = cuePoint.getProperties();
                        AdBreak adBreak = (AdBreak) properties.get(AD_BREAK);
                        // A cue point may carry an ad break, a non-linear, or both; non-linears
                        // are displayed at once and do not interrupt the content.
                        if (adBreak != null) {
                            currentAdBreaks.add(adBreak);
                        }
                        final NonLinear nonLinear = (NonLinear) properties.get(NONLINEAR);
                        if (nonLinear != null) {
                            displayNonLinear(nonLinear);
                        }
                    }
                }
                // The player's default handling of the cue point is prevented only when a break
                // will run. If two breaks share one position, the first is processed now and the
                // second by nextLinear once the first has no linears left.
                if (!currentAdBreaks.isEmpty()) {
                    event.preventDefault();
                    processAdBreak(currentAdBreaks.remove(0));
                }
            }
        }
    }

    private class OnFragmentCreatedViewListener implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            onCreate(event);
        }
    }

    private class OnFragmentPausedListener implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            onPause();
        }
    }

    private class OnFragmentResumedListener implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            onResume();
        }
    }

    private class OnFragmentSaveInstanceStateListener implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            onSaveInstanceState(event);
        }
    }

    private class OnFragmentStartedListener implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            onStart();
        }
    }

    private class OnFragmentStoppedListener implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            onStop();
        }
    }

    private class OnSeekToListener implements EventListener {
        @Override
        public void processEvent(Event event) {
            // A seek on the content during an ad is dropped, not deferred until the ad ends.
            if (isPresentingLinear) {
                event.stopPropagation();
                event.preventDefault();
            }
        }
    }

    @SuppressLint("NewApi")
    private class OnWillChangeVideoListener implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {
            // A running ad is stopped and content resumed with isSwitchingVideos set, so no
            // "original" event is replayed into the outgoing video; the flag also keeps this block
            // from running again while the resume is emitted.
            if (isPresentingLinear && !isSwitchingVideos) {
                isSwitchingVideos = true;
                videoAdPlayer.stopPlayback();
                willResumeContent();
                isSwitchingVideos = false;
            }
            // State is reset for the new video whether or not an ad was running.
            isPresentingLinear = false;
            hasInitialized = false;
            videoHasCompleted = false;

            Video nextVideo = (Video) event.properties.get("nextVideo");

            // A missing next video, or one whose economics property is "FREE", gets no ads, and
            // the play gate is removed.
            if (nextVideo != null && !"FREE".equals(nextVideo.getProperties().get("economics"))) {
                String vmapUrl = (String) nextVideo.getProperties().get(VMAP_URL);
                Log.v(TAG, "vmap url = " + vmapUrl);
                if (vmapUrl != null) {
                    // The play gate is added before the download starts, so plays arriving while
                    // the VMAP loads are held until vmapInitialized.
                    addListener("play", new OnPlayListener());
                    VMAPDownloadTask vmapDownloadTask = new VMAPDownloadTask(VMAPComponent.this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        vmapDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vmapUrl);
                    } else {
                        vmapDownloadTask.execute(vmapUrl);
                    }
                } else {
                    removeListener("play");
                }
            } else {
                removeListener("play");
            }
        }
    }

    private class OnVideoAdPlaybackErrorListener implements EventListener {
        @Override
        public void processEvent(Event event) {
            Log.v(TAG, "OnVideoAdPlaybackErrorListener");
            // A failed ad is passed over like a finished one, so the break goes on with the next
            // item.
            nextLinear();
        }
    }

    private class OnVideoAdSkipListener implements EventListener {
        @Override
        public void processEvent(Event event) {
            Log.v(TAG, "OnVideoAdSkipListener");
            // A skip moves to the next item; the skip tracking listener, if any, reports on the
            // same event.
            nextLinear();
        }
    }
}
