package app.genre;

import java.util.Date;

/**
 * One channel of the genre guide, built by GuideBuilder from a GuideEntry and looked up through
 * GuideCache by channel type and id. CS entries carry the converted genre and are flagged special.
 */
public class ConvertedGenre {
    public String channelId;
    public String channelName;
    public int type;
    public String label;
    public String genre;
    public String shortGenre;
    public String genreCode;
    public Boolean special;
    public String extra1;
    public String extra2;
    public String extra3;
    public Date startDate;
    public Date endDate;
}
