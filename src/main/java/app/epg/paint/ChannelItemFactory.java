/*
 * Turns a list of channels into header cells, placing each one in the row-header rectangle that
 * the layout returns for its position in the list.
 */
package app.epg.paint;

import android.graphics.RectF;

import com.draratro.tvsideview.functions.epg.view.LayoutInfo;
import com.draratro.txp.data.channel.EpgChannel;

import java.util.ArrayList;
import java.util.List;

public class ChannelItemFactory {

    public static Channel2 createItem(EpgChannel channel, LayoutInfo manager, int index) {
        RectF rect = manager.getRowHeaderRect(index);
        return new Channel2(channel, rect.top, rect.left, rect.width(), rect.height());
    }

    /**
     * List position doubles as the row index, so the nth channel lands in the nth header
     * rectangle; an empty list gives an empty result.
     */
    public static List<Channel2> createItems(List<EpgChannel> channels, LayoutInfo viewSettings) {
        int size = channels.size();
        List<Channel2> cells = new ArrayList<>(size);
        for (int pos = 0; pos < size; pos++) {
            Channel2 cell = createItem(channels.get(pos), viewSettings, pos);
            cells.add(pos, cell);
        }
        return cells;
    }

}
