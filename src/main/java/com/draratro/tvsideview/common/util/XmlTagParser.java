/*
 * Turns XML from a resource or a string into a tree of XMLTagItem nodes. Both entry points hand a
 * pull parser to parseXmlTree, which walks the events once and returns the root element. Bad input
 * yields XMLTagItem.EMPTY rather than an exception.
 */
package com.draratro.tvsideview.common.util;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlTagParser {

    public static final String TAG = "z";

    /**
     * The finally block closes the resource parser whether the walk succeeds or not.
     */
    public static XMLTagItem parseXmlResource(Resources resources, int resourceId) {
        XmlResourceParser pp = resources.getXml(resourceId);
        try {
            return parseXmlTree(pp);
        } finally {
            pp.close();
        }
    }

    public static XMLTagItem parseXmlString(String xml) {
        if (xml == null) {
            return XMLTagItem.EMPTY;
        }
        // 60 is '<'; text without any tag is rejected before a parser is created.
        if (xml.indexOf(60) < 0) {
            return XMLTagItem.EMPTY;
        }
        try {
            XmlPullParser pp = Xml.newPullParser();
            pp.setInput(new StringReader(xml));
            return parseXmlTree(pp);
        } catch (XmlPullParserException e) {
            return XMLTagItem.EMPTY;
        }
    }

    /**
     * Event codes are XmlPullParser constants: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG and 4 TEXT;
     * other events are ignored. current2 holds the innermost open element and stays EMPTY until
     * the first start tag.
     */
    public static XMLTagItem parseXmlTree(XmlPullParser pp) {
        XMLTagItem current;
        XMLTagItem firstItem = XMLTagItem.EMPTY;
        XMLTagItem current2 = firstItem;
        XMLTagItem nextItem;
        try {
            while (true) {
                int eventType = pp.next();
                if (eventType == 1) {
                    break;
                }
                switch (eventType) {
                    case 2:
                        nextItem = new XMLTagItem();
                        nextItem.setName(pp.getName());
                        nextItem.setPrefix(pp.getPrefix());
                        // The first element becomes the root. Each later one is attached to the
                        // open element and then becomes the open element itself, so its children
                        // nest under it.
                        if (current2 == XMLTagItem.EMPTY) {
                            firstItem = nextItem;
                        } else {
                            current2.addChild(nextItem);
                        }
                        for (int i = 0; i < pp.getAttributeCount(); i++) {
                            String attributeName = pp.getAttributeName(i);
                            String attributeValue = pp.getAttributeValue(i);
                            nextItem.putAttribute(attributeName, attributeValue);
                        }
                        current = nextItem;
                        break;
                    case 3:
                        // Closing a tag steps back up to the parent.
                        current = current2.getParent();
                        break;
                    case 4:
                        // Text is set on the innermost open element.
                        current2.setText(pp.getText());
                        current = current2;
                        break;
                    default:
                        current = current2;
                        break;
                }
                current2 = current;
            }
            return firstItem;
        } catch (XmlPullParserException e) {
            return XMLTagItem.EMPTY;
        } catch (IOException e2) {
            return XMLTagItem.EMPTY;
        }
    }
}
