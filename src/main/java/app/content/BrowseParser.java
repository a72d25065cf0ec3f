/*
 * Reads a Browse reply from an input stream into a DOM tree and copies two values into a
 * BrowseResult: the text of the first Result element and the number in the first NumberReturned
 * element below the root. The parser owns one result, which getResult hands out, and each parse
 * writes into that same object. A value missing from a later reply therefore keeps the earlier
 * one.
 */
package app.content;

import app.soap.ResponseHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BrowseParser
  implements ResponseHandler
{
  public static final String TAG = "b";
  public BrowseResult response = null;

  public BrowseParser()
  {
    BrowseResult result = new BrowseResult();
    this.response = result;
  }

  public BrowseResult getResult()
  {
    return this.response;
  }

  @Override
  public boolean parseResponse(InputStream stream)
  {
    Node document = null;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try
    {
      // refuse DOCTYPE declarations so that no external entities get resolved
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    }
    catch (ParserConfigurationException unsupported)
    {
      // the platform parser does not know this feature
    }
    try
    {
      DocumentBuilder documentBuilder = factory.newDocumentBuilder();
      document = documentBuilder.parse(stream);
      if (document != null)
      {
        // getFirstChild is the document's first node, which need not be the root element; for
        // input that starts with a comment, it is a Comment, the instanceof test fails and the
        // method returns false.
        Node root = document.getFirstChild();
        root.getNodeName();
        if ((root instanceof Element))
        {
          Element element = (Element)root;
          // getElementsByTagName searches the root's descendants at any depth in document order;
          // the factory is not namespace-aware by default, so a prefixed name such as u:Result
          // does not match.
          NodeList resultNodes = element.getElementsByTagName("Result");
          Node resultNode = resultNodes.item(0);
          if (resultNode != null)
          {
            resultNode.getTextContent();
            String result = resultNode.getTextContent();
            this.response.result = result;
          }
          NodeList countNodes = element.getElementsByTagName("NumberReturned");
          Node countNode = countNodes.item(0);
          if (countNode != null)
          {
            countNode.getTextContent();
            // Integer.valueOf rejects surrounding whitespace or non-digits, such as " 12 ", with a
            // NumberFormatException, which is not among the caught types and so leaves this
            // method.
            Integer count = Integer.valueOf(countNode.getTextContent());
            this.response.numberReturned = count.intValue();
          }
          // A root element is enough for success; if neither tag is found the result keeps its
          // previous values, null and 0 for a new parser.
          return true;
        }
      }
    }
    catch (ParserConfigurationException e)
    {
      e.getMessage();
    }
    catch (SAXException e)
    {
      e.getMessage();
    }
    catch (IOException e)
    {
      e.getMessage();
    }
    // Reached on any parse or I/O error and when the document's first child is not an element.
    return false;
  }

  public static class BrowseResult
  {
    public int numberReturned = 0;
    public String result = null;
  }
}
