package app.epg.paint;

import java.util.ArrayList;
import java.util.List;

/**
 * One band of the EPG timeline: its box in layout units, the time label, the date and weekday
 * lines, the start of its slot and its background color. lines holds the label split to fit the
 * band; the renderer fills it on first draw and reuses it afterwards.
 */
public class ProgramGroup {

    public final float top;
    public final float left;
    public final float width;
    public final float height;
    public final String title;
    public final String firstLine;
    public final String secondLine;
    public final long startTimeMillis;
    public final int color;
    public final List<String> lines = new ArrayList<>();

    public ProgramGroup(float top, float left, float width, float height, String title, String firstLine,
            String secondLine, long startTimeMillis, int color) {
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
        this.title = title;
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.startTimeMillis = startTimeMillis;
        this.color = color;
    }
}
