/*
 * Builds one recipe list from four hub feeds of the same daily endpoint and keeps at most
 * MAX_CONTENTS items from each. request(int) parses one hub's feed and takes each item's thumbnail
 * and plain description from the HTML in its description field. getImg must run before that field
 * is overwritten. The no-argument request() joins the hubs in dinner, healthy, entertaining,
 * dessert order and skips any hub that returns null.
 */
package com.draratro.sel.espresso.io.service.rss;

import android.net.Uri;

import com.draratro.sel.espresso.io.service.Message;

import java.util.ArrayList;

public class AllrecipesDotComRss {

    private final String LOGTAG = AllrecipesDotComRss.class.getSimpleName();

    private final String BASE_URI = "http://rss.allrecipes.com/daily.aspx";
    private final int MAX_CONTENTS = 7;

    // List of hubs to use.

    private final int DINNER_RECIPES         = 80;
    private final int HEALTHY_RECIPES        = 84;
    private final int ENTERTAINING_RECIPES   = 85;
    private final int DESSERT_RECIPES        = 79;

    AllrecipesDotComRss() {
    }

    public static AllrecipesDotComRss getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /*
     * Returns a list of recent data
     */
    public ArrayList<Message> request() {

        ArrayList<Message> totalSet = new ArrayList();
        ArrayList<Message> messages;
        // Math.min handles short feeds: 10 items give the first 7, 3 items give all 3, and an
        // empty feed adds nothing.
        if(null!=(messages=request(DINNER_RECIPES)))
            totalSet.addAll(messages.subList(0,Math.min(MAX_CONTENTS, messages.size())));

        if(null!=(messages=request(HEALTHY_RECIPES)))
            totalSet.addAll(messages.subList(0,Math.min(MAX_CONTENTS, messages.size())));

        if(null!=(messages=request(ENTERTAINING_RECIPES)))
            totalSet.addAll(messages.subList(0,Math.min(MAX_CONTENTS, messages.size())));

        if(null!=(messages=request(DESSERT_RECIPES)))
            totalSet.addAll(messages.subList(0,Math.min(MAX_CONTENTS, messages.size())));

        return totalSet;
    }

    private Uri getUrl(int hubID) {
        Uri.Builder b = Uri.parse(BASE_URI).buildUpon();
        // For hub 80 this gives the base URI with ?hubID=80 appended.
        b.appendQueryParameter("hubID", ""+hubID);
        return b.build();
    }

    public ArrayList<Message> request(int hubID) {
        RssFeedParser parser = new RssFeedParser(getUrl(hubID).toString());
        ArrayList<Message> messages = (ArrayList<Message>) parser.parse();
        for (Message m : messages) {
            m.setThumbnail(getImg(m.getDescription()));
            m.setDescription(getTextDescription(m.getDescription()));
        }
        return messages;
    }

    String getImg(String html) {
        String IMG_DATA = "<img border=\"0\" src=";
        String imgId = null;
        int startIndex = html.indexOf(IMG_DATA);
        if (startIndex == -1) {
            return null;
        }
        startIndex = html.indexOf("http", startIndex);
        int endIndex = html.indexOf("\"", startIndex);
        imgId = html.substring(startIndex, endIndex);
        return imgId;
    }

    /*
     * The description is the quoted text after the fourth paragraph tag
     */
    String getTextDescription(String html) {
        String start = "<p>";

        // Each indexOf starts one past the previous match, so after four calls startIndex is on
        // the fourth <p>. For example, <p>"Rich and easy." more<p> is cut at the next <p> and then
        // at the last quote, giving Rich and easy.
        int startIndex = html.indexOf(start);
        startIndex = html.indexOf(start, startIndex+1);
        startIndex = html.indexOf(start, startIndex+1);
        startIndex = html.indexOf(start, startIndex+1);

        startIndex = html.indexOf("\"", startIndex) + 1;

        int endIndex = html.indexOf(start, startIndex);
        String desc = html.substring(startIndex, endIndex);
        int endIndexDesc = desc.lastIndexOf("\"");
        desc = desc.substring(0, endIndexDesc);

        return desc;
    }

    static class LazyHolder {
        /**
         * The nested holder delays creating the instance until the first getInstance() call.
         */
        public final static AllrecipesDotComRss sINSTANCE = new AllrecipesDotComRss();
        private LazyHolder() {}
    }
}
