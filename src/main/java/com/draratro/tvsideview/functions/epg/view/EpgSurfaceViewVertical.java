/*
 * Builds a vertically oriented EPG surface: a DayTimelineLayout is initialized from the context
 * and passed with a RowSlotFinder to an EpgGridPresenter, which becomes engine. A
 * CompactBlockRenderer, two program renderers and a HeaderButton are then created, and a listener
 * on the engine routes each draw callback to them while load, scroll-finish and zoom callbacks do
 * nothing. Both constructors call setUp after the superclass constructor. The gesture overrides
 * only delegate to the superclass.
 */
package com.draratro.tvsideview.functions.epg.view;

import app.epg.paint.Channel2;
import app.epg.paint.CompactBlockRenderer;
import app.epg.paint.EpgSurfaceView;
import app.epg.paint.FloatRect;
import app.epg.paint.HeaderButton;
import app.epg.paint.ProgramGroup;
import app.epg.paint.ProgramItem;
import app.epg.paint.ProgramItemRenderer;
import app.epg.paint.ProgramItemRenderer2;
import app.epg.paint.TimelineRenderer;
import app.epg2.EpgEngine;
import app.epg2.EpgGridPresenter;
import app.epg.paint.RowSlotFinder;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.draratro.txp.data.EpgResponse;

import java.util.List;

public class EpgSurfaceViewVertical extends EpgSurfaceView {

    /**
     * Draws program groups for onDrawProgramGroups; the other renderers are inherited fields.
     */
    public TimelineRenderer programRenderer;

    public EpgSurfaceViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public EpgSurfaceViewVertical(Context context) {
        super(context);
        setUp(context);
    }

    /**
     * Always true; onDrawPrograms passes it on to drawer.drawAll.
     */
    public final boolean isVertical() {
        return true;
    }

    /**
     * Order matters: the layout is initialized before the presenter takes it, and engine must
     * exist before CompactBlockRenderer receives it.
     */
    private void setUp(Context context) {
        LayoutInfo epgDrawingInfo = new DayTimelineLayout();
        epgDrawingInfo.initialize(context);
        engine = new EpgGridPresenter(epgDrawingInfo, new RowSlotFinder(), this);
        controller = new CompactBlockRenderer(context, engine);
        programRenderer = new ProgramItemRenderer2(context);
        drawer = new ProgramItemRenderer(context);
        touchTracker = new HeaderButton(context.getResources());

        // The callbacks read the fields at call time, so they use whichever renderers setUp
        // assigned.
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
                // Groups go to the ProgramItemRenderer2 created above.
                programRenderer.drawAll(canvas, list, rect, top, left, time);
            }

            @Override
            public void onDrawChannels(Canvas canvas, List<Channel2> channels, FloatRect rect, float top, float left, LayoutInfo info) {
                // Channel rows are drawn by the CompactBlockRenderer, which also holds the engine.
                controller.drawItems(canvas, channels, rect, top, left, info);
            }

            @Override
            public void onDrawPrograms(Canvas canvas, List<ProgramItem> list, FloatRect rect, float top, float left, LayoutInfo info, long time) {
                drawer.drawAll(canvas, list, rect, top, left, info, isVertical(), time);
            }

            // The button under the message (see EpgEngine.Listener).
            @Override
            public void onDrawChannelHighlight(Canvas canvas, FloatRect rect, String label) {
                touchTracker.drawLabel(canvas, rect, label);
            }

            // The message drawn in place of the grid (see EpgEngine.Listener).
            @Override
            public void onDrawProgramHighlight(Canvas canvas, FloatRect rect, String text) {
                touchTracker.drawWrappedText(canvas, rect, text);
            }
        });
    }

    /**
     * Both gesture overrides only call the superclass and add no behaviour.
     */
    @Override
    public void startGestures() {
        super.startGestures();
    }

    @Override
    public void stopGestures() {
        super.stopGestures();
    }
}
