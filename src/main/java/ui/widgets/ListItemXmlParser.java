/*
 * Builds ListItem rows from an XML resource. parseItems walks the pull-parser events and passes
 * every start tag to parseItem, which reads that tag's styled attributes. A tag becomes a row only
 * if it has a title, a subtitle or an image, so container tags without those attributes add
 * nothing.
 */
package ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.build.config.StyleableIds;

public class ListItemXmlParser {
    public static void parseItem(List<ListItem> items, XmlPullParser parser, Context context) {
        ListItem listItem = new ListItem();
        // The indices below are positions in the LIST_ITEM styleable array: 5 title, 4 subtitle, 2
        // link, 1 image, 3 show-icon flag, 0 checkbox flag.
        TypedArray attributes = context.obtainStyledAttributes(Xml.asAttributeSet(parser),
                StyleableIds.Styleable.LIST_ITEM);
        boolean addedItem = false;

        String title = attributes.getString(5);
        if (title != null) {
            listItem.setTitle(title);
            addedItem = true;
        }
        String subtitle = attributes.getString(4);
        if (subtitle != null) {
            listItem.setSubtitle(subtitle);
            addedItem = true;
        }
        String linkUrl = attributes.getString(2);
        if (linkUrl != null) {
            listItem.setLinkUrl(linkUrl);
        } else {
            // A missing link is stored as an empty string, which ItemListAdapter still treats as
            // clickable.
            listItem.setLinkUrl("");
        }
        int image = attributes.getResourceId(1, ListItem.NO_RESOURCE);
        if (image != ListItem.NO_RESOURCE) {
            listItem.setImageRes(image);
            addedItem = true;
        }
        listItem.setShowIcon(attributes.getBoolean(3, false));
        listItem.setCheckboxVisible(attributes.getBoolean(0, false));
        // The TypedArray must be recycled after its last read; it must not be read afterwards.
        attributes.recycle();
        if (addedItem) {
            items.add(listItem);
        }
    }

    /**
     * Returns an empty list for a null context. A parse or read error stops the walk and returns
     * the rows read up to that point.
     */
    public static List<ListItem> parseItems(Context context, int resource) {
        List<ListItem> items = new ArrayList<ListItem>();

        if (context == null) {
            return items;
        }
        XmlResourceParser parser = context.getResources().getXml(resource);
        if (parser == null) {
            return items;
        }
        try {
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        parseItem(items, parser, context);
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        } finally {
            // Closing in finally releases the parser whether the loop ends normally or by an
            // exception.
            parser.close();
        }

        return items;
    }

}
