/*
 * Builds the SOAP Browse action for the content directory. Callers fill any of six parameter
 * objects through the setters, and getArguments joins the XML of whichever are set, in a fixed
 * order, as the action's argument body. The request kind from getServiceInfo is one shared static
 * instance.
 */
package app.content;

import dornelix.BrowseFlagParam;
import dornelix.FilterParam;
import dornelix.ObjectIdParam;
import dornelix.RequestedCountParam;
import dornelix.SortCriteriaParam;
import dornelix.StartingIndexParam;
import app.didl.ContentDirectoryService;
import app.soap.RequestKind;
import app.soap.SoapRequest;

public class BrowseRequest
  implements SoapRequest
{
  public static final String ACTION_NAME = "Browse";
  public static final ContentDirectoryService TYPE;
  /**
   * Each parameter field starts null; a field left null adds nothing to the arguments, not even an
   * empty element.
   */
  public RequestedCountParam column = null;
  public ObjectIdParam filter = null;
  public SortCriteriaParam options = null;
  public FilterParam paging = null;
  public StartingIndexParam search = null;
  public BrowseFlagParam sort = null;

  static
  {
    ContentDirectoryService service = new ContentDirectoryService(3);
    TYPE = service;
  }

  @Override
  public String getActionName()
  {
    return "Browse";
  }

  @Override
  public String getArguments()
  {
    // Output order is ObjectIdParam, BrowseFlagParam, FilterParam, StartingIndexParam,
    // RequestedCountParam, SortCriteriaParam; with only filter and column set, the body is the
    // object-id XML followed by the requested-count XML, and with none set it is the empty string.
    StringBuilder builder = new StringBuilder();
    if (this.filter != null)
      builder.append(this.filter.asXml());
    if (this.sort != null)
      builder.append(this.sort.asXml());
    if (this.paging != null)
      builder.append(this.paging.asXml());
    if (this.search != null)
      builder.append(this.search.asXml());
    if (this.column != null)
      builder.append(this.column.asXml());
    if (this.options != null)
      builder.append(this.options.asXml());
    return builder.toString();
  }

  @Override
  public RequestKind getServiceInfo()
  {
    return TYPE;
  }

  public void setColumn(RequestedCountParam requestedCount)
  {
    this.column = requestedCount;
  }

  public void setFilter(ObjectIdParam objectId)
  {
    this.filter = objectId;
  }

  public void setOptions(SortCriteriaParam sortCriteria)
  {
    this.options = sortCriteria;
  }

  public void setPaging(FilterParam filterParam)
  {
    this.paging = filterParam;
  }

  public void setSearch(StartingIndexParam startingIndex)
  {
    this.search = startingIndex;
  }

  public void setSort(BrowseFlagParam browseFlag)
  {
    this.sort = browseFlag;
  }
}
