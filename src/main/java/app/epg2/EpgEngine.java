package app.epg2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.SurfaceHolder;

import app.epg.paint.Channel2;
import app.epg.paint.FloatRect;
import app.epg.paint.ProgramGroup;
import app.epg.paint.ProgramItem;
import com.draratro.tvsideview.functions.epg.view.LayoutInfo;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.NetworkType;

import java.util.List;

/**
 * The program guide grid as the EPG screen and its surface drive it: channel and program loading,
 * scrolling of the viewport, hit tests for taps, and listeners told about loads, scrolling and
 * drawing. EpgGridPresenter draws it on a SurfaceView.
 */
public interface EpgEngine {

    /**
     * Told about the grid's loads, scroll and zoom gestures and each drawing pass. The screen and
     * the surface's painters both listen; drawing passes come on the engine's drawing thread.
     */
    interface Listener {
        /** First pass of every frame: the whole surface. */
        void onDrawBackground(Canvas canvas);

        /** The surface exists; frames and program loads follow. */
        void onLoadStarted();

        /** The button drawn under the no-program message (it leads to the channel settings). */
        void onDrawChannelHighlight(Canvas canvas, FloatRect epgRect, String channelId);

        /** The message drawn in place of the grid when there is no channel or the load failed. */
        void onDrawProgramHighlight(Canvas canvas, FloatRect epgRect, String programId);

        void onEpgResponse(EpgResponse epgResponse);

        void onDrawProgramGroups(Canvas canvas, List<ProgramGroup> programGroups, FloatRect epgRect, float zoom, float scrollY, long time);

        /** A frame without the message button is coming (the grid is drawn, or the message alone). */
        void onScrollStarted();

        /** A channel list arrived for a new calendar day, the first one included. */
        void onChannelsLoaded();

        void onDrawChannels(Canvas canvas, List<Channel2> channels, FloatRect epgRect, float scrollX, float scrollY, LayoutInfo layout);

        void onScrollFinished();

        /** The viewport crossed into another day; offset counts the days, negative going back. */
        void onDateOffsetChanged(int offset);

        void onDrawPrograms(Canvas canvas, List<ProgramItem> programItems, FloatRect epgRect, float zoom, float scrollX, LayoutInfo layout, long time);

        void onZoomStarted();

        void onZoomFinished();
    }

    LayoutInfo getLayoutInfo();

    void dragTo(PointF pos);

    void setSelectedTime(long selectedTime);

    void setBaseTime(long baseTime);

    void scrollToTime(int index);

    void scrollUp();

    void scrollDown();

    NetworkType getNetworkType();

    void updateChannels(NetworkType type);

    void updateChannelsAndPrograms(NetworkType nt, boolean sendTagToEVN);

    void loadChannels(NetworkType nt);

    void redraw();

    void cancelPendingLoads();

    void moveScreen2(float dx, float dy);

    void reapplyViewport();

    PointF getScrollPosition();

    FloatRect getViewportCopy();

    void start2(Context context, SurfaceHolder holder);

    void stop();

    ProgramItem findProgramAt(float x, float y);

    Channel2 findChannelAt(float x, float y);

    void addListener(Listener listener);

    void removeListener(Listener listener);
}
