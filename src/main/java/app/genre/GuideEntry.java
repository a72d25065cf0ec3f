/*
 * Plain holder for one fetched guide row, with its dates as day text.
 */
package app.genre;

public class GuideEntry {
    public String channelId;
    public String channelName;
    public String category;

    public String startDate;   // YYYYMMDD
    public String endDate;     // YYYYMMDD

    public String genre;
}
