/*
 * Describes the GetChapter action of the content directory, with a shared static request kind and
 * a URL that callers store and read back.
 */
package app.content;

import app.didl.ContentDirectoryService;
import app.soap.RequestKind;
import app.soap.SoapRequest;

import java.net.URL;

public class GetChapterRequest
  implements SoapRequest
{
  public static final String ACTION_NAME = "GetChapter";
  public static final ContentDirectoryService TYPE;
  public URL url = null;

  static
  {
    ContentDirectoryService service = new ContentDirectoryService(4);
    TYPE = service;
  }

  @Override
  public String getActionName()
  {
    return "GetChapter";
  }

  @Override
  public String getArguments()
  {
    // No argument body is produced; the stored url is not part of it.
    return null;
  }

  public URL getUrl()
  {
    return this.url;
  }

  @Override
  public RequestKind getServiceInfo()
  {
    return TYPE;
  }

  public void setUrl(URL url)
  {
    this.url = url;
  }
}
