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
     * Told about the grid's loads, scroll and zoom gestures and each drawing pass.
     */
    interface Listener {
        void onDrawBackground(Canvas canvas);

        void onLoadStarted();

        void onDrawChannelHighlight(Canvas canvas, FloatRect epgRect, String channelId);

        void onDrawProgramHighlight(Canvas canvas, FloatRect epgRect, String programId);

        void onEpgResponse(EpgResponse epgResponse);

        void onDrawProgramGroups(Canvas canvas, List<ProgramGroup> programGroups, FloatRect epgRect, float zoom, float scrollY, long time);

        void onScrollStarted();

        void onChannelsLoaded();

        void onDrawChannels(Canvas canvas, List<Channel2> channels, FloatRect epgRect, float scrollX, float scrollY, LayoutInfo layout);

        void onScrollFinished();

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
