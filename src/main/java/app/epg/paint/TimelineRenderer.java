/*
 * Base for guide renderers: drawAll draws each program group the subclass reports visible, then
 * the current-time line, passing the viewport's left and top as scroll offsets.
 */
package app.epg.paint;

import android.graphics.Canvas;

import java.util.List;

public abstract class TimelineRenderer {
	public void drawAll(final Canvas canvas, final List<ProgramGroup> groups, final FloatRect viewport,
			float zoomX, float zoomY, final long millis) {
		// A null list skips everything, the time line included.
		if (groups == null) {
			return;
		}

		for (final ProgramGroup programGroup : groups) {
			if (!isVisible(programGroup, viewport, zoomX, zoomY)) {
				continue;
			}

			drawItem(canvas, programGroup, viewport.getLeft(), viewport.getTop(), zoomX, zoomY);
		}
		
		// Drawn after all items so it sits on top of them.
		drawTimeLine(canvas, viewport.getLeft(), viewport.getTop(), viewport.getWidth(), viewport.getHeight(), zoomX, zoomY, millis);
	}

	public abstract boolean isVisible(ProgramGroup programGroup, FloatRect viewport, float zoomX, float zoomY);

	/**
	 * Draw a line, indicating current time, in the given canvas.
	 * @param canvas Canvas to draw
	 * @param millis Current time
	 */
	public abstract void drawTimeLine(final Canvas canvas, float offsetX, float offsetY, float width, float height, final float zoomX,
			final float zoomY, final long millis);

	public abstract void drawItem(final Canvas canvas, final ProgramGroup programGroup, final float offsetX, final float offsetY,
			final float zoomX, final float zoomY);
}
