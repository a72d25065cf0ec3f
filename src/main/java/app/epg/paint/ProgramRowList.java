/*
 * Stores program cells per guide row, one list per row, with helpers to add into a row, empty
 * rows, remove cells by channel index and rebuild the row set. A row index past the end is ignored
 * by addItem and gives null from getRow.
 */
package app.epg.paint;

import java.util.ArrayList;
import java.util.List;

public class ProgramRowList {

    public final List<List<ProgramItem>> rows;

    public ProgramRowList(int rowNum) {
        rows = new ArrayList<>();
        createRows(rowNum);
    }

    public void addItem(int row, ProgramItem item) {
        if (rows.size() <= row) {
            return;
        }
        rows.get(row).add(item);
    }

    /**
     * Empties each row but keeps the row count, unlike resetRows, which rebuilds the rows.
     */
    public void clearAll() {
        for (List<ProgramItem> row : rows) {
            row.clear();
        }
    }

    /**
     * Matches are collected first and removed after the scan, because removing while iterating
     * would throw ConcurrentModificationException; the scratch list is reused for each row.
     */
    public void removeChannel(int channelIndex) {
        List<ProgramItem> del = new ArrayList<>();
        for (List<ProgramItem> row : rows) {
            if (row == null) {
                continue;
            }
            del.clear();
            for (ProgramItem item : row) {
                if (item.channelIndex == channelIndex) {
                    del.add(item);
                }
            }
            if (del.size() == 0) {
                continue;
            }
            row.removeAll(del);
        }
    }

    public List<ProgramItem> getRow(int row) {
        if (rows.size() <= row) {
            return null;
        }
        return rows.get(row);
    }

    public int getRowCount() {
        return rows.size();
    }

    public boolean isEmpty() {
        for (List<ProgramItem> row : rows) {
            if (row.size() != 0) {
                return false;
            }
        }
        return true;
    }

    public final void createRows(int rowNum) {
        for (int i = 0; i < rowNum; i++) {
            rows.add(new ArrayList<>());
        }
    }

    public void resetRows(int size) {
        rows.clear();
        createRows(size);
    }

}
