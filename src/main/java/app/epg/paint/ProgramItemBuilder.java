/*
 * Builds program cells from programs and the current channel list, placing each on the grid
 * through the layout and tagging it with reservation state and cached text. Callers set channels,
 * day start and reservation resolver through the chained setters, then feed programs to
 * addProgram. fillPlaceholders adds full-day cells for rows without a channel id, and
 * refreshReservations re-applies reservation state to all cells. Most methods are synchronized on
 * the instance, so each call sees one consistent configuration.
 */
package app.epg.paint;

import android.graphics.RectF;
import android.text.TextUtils;

import app.recording.core.ReservationStatusResolver;
import com.draratro.tvsideview.functions.epg.view.LayoutInfo;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.program.EpgProgram;
import com.draratro.txp.data.reservation.ReservationStatusType;

import java.util.List;

public class ProgramItemBuilder {

    public LayoutInfo layoutInfo;
    public List<EpgChannel> channels;
    public long dayStart;
    public ReservationStatusResolver reservationManager;

    public ProgramItemBuilder(LayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    /**
     * A program with no signal matches any channel; otherwise the signals must be equal. On a
     * match the program's channel also takes the displayed channel number, if that number is not
     * empty.
     */
    public static boolean matchChannel(EpgChannel displaychannel, EpgProgram data) {
        String displaySig = displaychannel.getSignal();
        String dataSig = data.getChannel().getSignal();
        if (dataSig != null && !dataSig.equals(displaySig)) {
            return false;
        }
        String displayNum = displaychannel.getChannelNum();
        if (!TextUtils.isEmpty(displayNum)) {
            data.getChannel().setChannelNum(displayNum);
        }
        return true;
    }

    /**
     * The box comes from the layout for the row, start time and duration relative to monday.
     */
    public static ProgramItem createItem(EpgProgram program, int row, long monday, LayoutInfo layoutInfo) {
        RectF box = layoutInfo.getRectForItem(row, program.getStartTime(), program.getDuration(), monday);
        ProgramItem item =
                new ProgramItem(program, box.top, box.left, box.width(), box.height());
        item.rowIndex = row;
        return item;
    }

    public static ProgramItem createItemForChannel(EpgChannel channel, int row, long monday, long sunday, LayoutInfo layoutInfo) {
        EpgProgram program = createPlaceholderProgram(channel, monday, sunday);
        return createItem(program, row, monday, layoutInfo);
    }

    /**
     * The placeholder spans monday to sunday, with the duration stored in seconds: a one-day span
     * of 86400000 ms becomes 86400.
     */
    public static EpgProgram createPlaceholderProgram(EpgChannel channel, long monday, long sunday) {
        EpgProgram program = new EpgProgram(ProgramItem.UNMAPPED_PROGRAM_ID);
        program.setStartTime(monday);
        program.setDuration((sunday - monday) / 1000L);
        program.setChannel(channel);
        return program;
    }

    /**
     * A null manager or item leaves the item unchanged. The resolver gets the duration back in
     * milliseconds, and any status other than NONE counts as reserved.
     */
    public static void applyReservation(ReservationStatusResolver manager, ProgramItem item) {
        if (manager == null || item == null) {
            return;
        }
        EpgProgram epgProgram = item.program;
        item.reservationStatus = manager.getReservationStatus(epgProgram.getChannel().getUri(),
                epgProgram.getChannel().getServiceId(), epgProgram.getChannel().getBroadcastingType(),
                epgProgram.getStartTime(), epgProgram.getDuration() * 1000L);
        item.reserved = item.reservationStatus != ReservationStatusType.NONE;
        // Reflect reservation to program title
        TextLayoutCache.getInstance().updateTitle(item);
    }

    public synchronized ProgramItemBuilder setChannels(List<EpgChannel> source) {
        this.channels = source;
        return this;
    }

    /**
     * Tries the program against each listed row position. For every channel whose id and signal
     * match, it copies that channel's uri, triplet and broadcasting type onto the program's
     * channel and adds one cell in that row, with order as the cell's channelIndex. A null program
     * or an unset or empty channel list adds nothing.
     */
    public synchronized void addProgram(List<ProgramItem> programs, EpgProgram entry, int order, List<Integer> positions) {
        if (entry == null || channels == null) {
            return;
        }
        int channelNum = channels.size();
        if (channelNum == 0) {
            return;
        }
        for (int pos : positions) {
            // A position past the end stops the whole loop, so positions after it are not tried
            // even if valid.
            if (pos >= channelNum) {
                return;
            }
            EpgChannel channel = channels.get(pos);
            String fullId = channel.getChannelId();
            // Rows without a channel id never get real programs; fillPlaceholders fills them
            // instead.
            if (fullId == null) {
                continue;
            }
            if (!fullId.equals(entry.getChannel().getChannelId())) {
                continue;
            }
            if (!matchChannel(channel, entry)) {
                continue;
            }
            String uri = channel.getUri();
            if (!TextUtils.isEmpty(uri)) {
                entry.getChannel().setUri(uri);
            }
            int originalNetworkId = channel.getOriginalNetworkId();
            int transportStreamId = channel.getTransportStreamId();
            int serviceId = channel.getServiceId();
            entry.getChannel().setTripletStr(originalNetworkId, transportStreamId, serviceId);
            if (TextUtils.isEmpty(entry.getListing())) {
                entry.setListing(" ");
            }
            entry.getChannel().setBroadcastingType(channel.getBroadcastingType());
            // The cell uses the dayStart set beforehand; if it was never set, it is 0.
            ProgramItem cell = createItem(entry, pos, dayStart, layoutInfo);
            cell.channelIndex = order;
            applyReservation(reservationManager, cell);
            // Update text layout
            TextLayoutCache.getInstance().updateTitle(cell);
            TextLayoutCache.getInstance().updateDesc(cell);
            programs.add(cell);
        }
    }

    public synchronized ProgramItemBuilder setDayStart(long dayStart) {
        this.dayStart = dayStart;
        return this;
    }

    /**
     * Re-resolves reservation state for every cell in every row; with no resolver set, each cell
     * is left as is.
     */
    public synchronized void refreshReservations(ProgramRowList container) {
        int rowCount = container.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            List<ProgramItem> row = container.getRow(i);
            for (ProgramItem programItem : row) {
                applyReservation(reservationManager, programItem);
            }
        }
    }

    /**
     * Walks the channels with a running row index so each placeholder lands in its channel's row.
     * Only channels with a null id get one, spanning dayStart to one day later, and rows beyond
     * the container's count are skipped by addItem.
     */
    public synchronized void fillPlaceholders(ProgramRowList container) {
        if (container == null || channels == null || channels.size() == 0) {
            return;
        }
        int rowIndex = 0;
        // one day in milliseconds
        long sunday = dayStart + 86400000L;
        for (EpgChannel channel : channels) {
            if (channel.getChannelId() == null) {
                ProgramItem item =
                        createItemForChannel(channel, rowIndex, dayStart, sunday, layoutInfo);
                item.rowIndex = rowIndex;
                container.addItem(rowIndex, item);
            }
            rowIndex++;
        }
    }

    public synchronized ProgramItemBuilder setReservationManager(ReservationStatusResolver manager) {
        this.reservationManager = manager;
        return this;
    }

}
