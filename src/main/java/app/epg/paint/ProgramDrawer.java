/*
 * Abstract painter for a list of program cells. drawAll sets shared header and scroll state, sends
 * each cell to the mapped or unmapped drawing hook, and then paints an overlay; subclasses supply
 * all actual drawing.
 */
package app.epg.paint;

import android.content.Context;
import android.graphics.Canvas;

import com.draratro.tvsideview.functions.epg.view.LayoutInfo;

import java.util.List;

public abstract class ProgramDrawer {

    public ProgramDrawer() {
    }

    /**
     * Header labels show only when scrollPhysically is false, and the scroll offset is the rect
     * height minus the layout's left offset. Placeholders are recognised by their airing id, and
     * the last argument goes only to drawProgram.
     */
    public void drawAll(Canvas canvas, List<ProgramItem> program, FloatRect rect, float downX, float downY, LayoutInfo layout, boolean scrollPhysically, long unused) {
        setHeaderVisible(!scrollPhysically);
        setScrollOffset(rect.getHeight() - layout.getLeftOffset());
        for (ProgramItem item : program) {
            if (item.program.getAiringId().equals(ProgramItem.UNMAPPED_PROGRAM_ID)) {
                drawUnmapped(canvas, item, rect.getTop(), rect.getLeft(), downX, downY);
            } else {
                drawProgram(canvas, item, rect.getTop(), rect.getLeft(), downX, downY, unused);
            }
        }
        drawOverlay(canvas, rect);
    }

    public abstract void drawProgram(Canvas canvas, ProgramItem program, float targetTop, float topOffset, float downX, float downY, long unused);
    public abstract void drawUnmapped(Canvas canvas, ProgramItem program, float targetTop, float topOffset, float downX, float downY);
    public abstract void drawOverlay(Canvas canvas, FloatRect rect);
    public abstract void selectProgram(ProgramItem item);
    public abstract void loadResources(Context context);
    public abstract void setScrollOffset(float offsetY);
    public abstract void setHeaderVisible(boolean showProgramLabels);

}
