/*
 * Builds a horizontally laid-out EPG surface: a DefaultLayoutInfo is initialized from the context
 * and passed with a ColumnSlotFinder to an EpgGridPresenter, which becomes engine. Renderers and a
 * HeaderButton are then created, and a listener registered on the engine forwards each draw
 * callback to one of them while leaving load, scroll-finish and zoom callbacks empty. Both
 * constructors run setUp after the superclass constructor, so these objects exist once
 * construction returns.
 */
package com.draratro.tvsideview.functions.epg.view;

import app.epg.paint.Channel2;
import app.epg.paint.EpgSurfaceView;
import app.epg.paint.FloatRect;
import app.epg.paint.HeaderButton;
import app.epg.paint.NowIndicatorRenderer;
import app.epg.paint.ProgramCellRenderer;
import app.epg.paint.ProgramGroup;
import app.epg.paint.ProgramItem;
import app.epg.paint.TimelineBlockRenderer;
import app.epg.paint.TimelineRenderer;
import app.epg2.EpgEngine;
import app.epg2.EpgGridPresenter;
import app.epg.paint.ColumnSlotFinder;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.draratro.txp.data.EpgResponse;

import java.util.List;

public class EpgSurfaceViewHorizontal extends EpgSurfaceView {

    /**
     * Draws program groups for onDrawProgramGroups; engine, controller, drawer and touchTracker
     * are inherited fields set in setUp.
     */
    public TimelineRenderer programRenderer;

    public EpgSurfaceViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public EpgSurfaceViewHorizontal(Context context) {
        super(context);
        setUp(context);
    }

    /**
     * Order matters: the layout is initialized before the presenter takes it, and engine must
     * exist before TimelineBlockRenderer receives it. Calling setUp again replaces engine and
     * renderers and registers a new listener on the new engine.
     */
    public final void setUp(Context context) {
        LayoutInfo epgDrawingInfo = new DefaultLayoutInfo();
        epgDrawingInfo.initialize(context);
        engine = new EpgGridPresenter(epgDrawingInfo, new ColumnSlotFinder(), this);
        controller = new TimelineBlockRenderer(context, engine);
        programRenderer = new NowIndicatorRenderer(context);
        drawer = new ProgramCellRenderer(context);
        touchTracker = new HeaderButton(context.getResources());
        // The callbacks read the fields at call time, so they draw with whichever renderers setUp
        // assigned last.
        engine.addListener(new EpgEngine.Listener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onChannelsLoaded() {
            }

            @Override
            public void onDateOffsetChanged(int offset) {
            }

            @Override
            public void onScrollFinished() {
            }

            @Override
            public void onEpgResponse(EpgResponse response) {
            }

            // Called when no message button is drawn (see EpgEngine.Listener).
            @Override
            public void onScrollStarted() {
                touchTracker.clearHitRect();
            }

            // The button under the message (see EpgEngine.Listener).
            @Override
            public void onDrawChannelHighlight(Canvas canvas, FloatRect rect, String label) {
                touchTracker.drawLabel(canvas, rect, label);
            }

            @Override
            public void onZoomStarted() {
            }

            @Override
            public void onZoomFinished() {
            }

            @Override
            public void onDrawBackground(Canvas canvas) {
                touchTracker.drawBackground(canvas);
            }

            @Override
            public void onDrawProgramGroups(Canvas canvas, List<ProgramGroup> list, FloatRect rect, float top, float left, long time) {
                // Groups go to the NowIndicatorRenderer created above.
                programRenderer.drawAll(canvas, list, rect, top, left, time);
            }

            // The message drawn in place of the grid (see EpgEngine.Listener).
            @Override
            public void onDrawProgramHighlight(Canvas canvas, FloatRect rect, String text) {
                touchTracker.drawWrappedText(canvas, rect, text);
            }

            @Override
            public void onDrawChannels(Canvas canvas, List<Channel2> channels, FloatRect rect, float top, float left, LayoutInfo info) {
                // Channel rows are drawn by the TimelineBlockRenderer, which also holds the
                // engine.
                controller.drawItems(canvas, channels, rect, top, left, info);
            }

            @Override
            public void onDrawPrograms(Canvas canvas, List<ProgramItem> list, FloatRect rect, float top, float left, LayoutInfo info, long time) {
                // The flag is passed as a literal true; the vertical view passes isVertical(),
                // which also returns true.
                drawer.drawAll(canvas, list, rect, top, left, info, true, time);
            }
        });
    }
}
