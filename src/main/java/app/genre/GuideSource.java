/*
 * Supplies the guide rows for a given row number.
 */
package app.genre;

import java.util.List;

public interface GuideSource {
    List<GuideEntry> fetch(int row);
}
