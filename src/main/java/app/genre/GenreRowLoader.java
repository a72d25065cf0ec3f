/*
 * Builds one guide entry per ChannelTable row, in row order, by passing each row through parseRow.
 */
package app.genre;

import java.util.ArrayList;
import java.util.List;

public class GenreRowLoader implements GuideSource {

    @Override
    public List<GuideEntry> fetch(int targetDateMJD) {
        List<GuideEntry> entries = new ArrayList<>();

        ChannelTable channelTable = new ChannelTable();
        String[][] channels = channelTable.channels;
        for (String[] channel : channels){
            GuideEntry entry = parseRow(channel);
            entries.add(entry);
        }

        return entries;
    }

    /**
     * Columns 0 to 3 are required, so a shorter row throws ArrayIndexOutOfBoundsException. The
     * dates in columns 4 and 5 are copied only from rows with at least six columns, so a
     * five-column row gets none.
     */
    public final GuideEntry parseRow(String[] row) {
        GuideEntry entry = new GuideEntry();
        entry.category = row[0];
        entry.genre = row[1];
        entry.channelName = row[2];
        entry.channelId = row[3];
        if (row.length >= 6) {
            entry.startDate = row[4];
            entry.endDate = row[5];
        }

        return entry;

    }


}
