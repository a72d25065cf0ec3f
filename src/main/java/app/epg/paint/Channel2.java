package app.epg.paint;

import com.draratro.txp.data.channel.EpgChannel;

/**
 * One channel header cell of the EPG grid: the channel and its row header box (y is the top, x the
 * left edge). fittedTitle is the channel name cut to the cell's width, kept once computed.
 */
public class Channel2 {

    public final EpgChannel channel;
    public final float y;
    public final float x;
    public final float width;
    public final float height;
    public String fittedTitle;

    public Channel2(EpgChannel channel, float top, float left, float width, float height) {
        this.channel = channel;
        this.y = top;
        this.x = left;
        this.width = width;
        this.height = height;
    }
}
