package app.content;

import app.soap.ResponseHandler;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Collects the text of chapter_point elements into one list. The list is never cleared, so
 * repeated parses append to it.
 */
public class ChapterParser
  implements ResponseHandler
{
  public ChapterList chapters = null;
  public final String xml = null;

  public ChapterParser()
  {
    ChapterList chapterList = new ChapterList();
    this.chapters = chapterList;
  }

  public final void onEndTag(XmlPullParser parser, String tag)
  {
  }

  public final void onStartTag(XmlPullParser parser, String tag)
  {
  }

  /**
   * The tag is the last start tag seen, or empty after an end tag, so text after a closing
   * chapter_point is not collected. Only text that is exactly "\n" is skipped; other whitespace,
   * such as "\n  ", is added.
   */
  public final void onText(XmlPullParser parser, String tag)
  {
    String text = parser.getText();
    if (text != null && !text.equals("\n") && tag.equals("chapter_point"))
    {
      ArrayList<String> chapterPoints = this.chapters.chapterPoints;
      chapterPoints.add(text);
    }
  }

  public final void parseDocument(XmlPullParser parser)
    throws XmlPullParserException, IOException
  {
    // text events are reported together with the name of the last start tag, or empty after an end tag
    String tag = new String();
    int eventType = parser.getEventType();
    // 1: END_DOCUMENT, 2: START_TAG, 3: END_TAG, 4: TEXT
    while (eventType != 1)
    {
      if (eventType == 2)
      {
        tag = parser.getName();
        onStartTag(parser, tag);
      }
      else if (eventType == 3)
      {
        tag = parser.getName();
        onEndTag(parser, tag);
        tag = "";
      }
      else if (eventType == 4)
      {
        onText(parser, tag);
      }
      int next = parser.next();
      eventType = next;
    }
  }

  public final void parseXml()
    throws XmlPullParserException, IOException
  {
    XmlPullParser parser = Xml.newPullParser();
    StringReader reader = new StringReader(this.xml);
    parser.setInput(reader);
    parseDocument(parser);
  }

  public ChapterList getChapters()
  {
    return this.chapters;
  }

  @Override
  public boolean parseResponse(InputStream stream)
  {
    XmlPullParser parser = Xml.newPullParser();
    try
    {
      // The stream is always decoded as UTF-8, whatever the document declares.
      parser.setInput(stream, "UTF-8");
      parseDocument(parser);
      if (this.xml != null)
        parseXml();
      return true;
    }
    catch (XmlPullParserException e)
    {
      e.getMessage();
    }
    catch (IOException e)
    {
      e.getMessage();
    }
    return false;
  }

  /**
   * On a parse error this returns false, but chapter points read before the error stay in the
   * list.
   */
  public boolean parseString(String source)
  {
    XmlPullParser parser = Xml.newPullParser();
    try
    {
      StringReader reader = new StringReader(source);
      parser.setInput(reader);
      parseDocument(parser);
      if (this.xml != null)
        parseXml();
      return true;
    }
    catch (XmlPullParserException e)
    {
      e.getMessage();
    }
    catch (IOException e)
    {
      e.getMessage();
    }
    return false;
  }

  public static class ChapterList
  {
    public ArrayList<String> chapterPoints = new ArrayList<>();
  }
}
