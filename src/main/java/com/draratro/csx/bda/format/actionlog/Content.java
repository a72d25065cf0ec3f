/*
 * Generic content holder that pairs a numeric type id with an info object of any type. Both fields
 * start null, and getTypeId is marked mandatory and bound to the ContentTypeId codes.
 */
package com.draratro.csx.bda.format.actionlog;

public class Content<INFO_CLASS> {
  private Integer typeID = null;
  private INFO_CLASS info = null;

  public Content() {}

  @Restriction(mandatory = true, clazz = ContentTypeId.class)
  public Integer getTypeId() {
    return typeID;
  }

  public void setTypeId(final Integer typeID) {
    this.typeID = typeID;
  }

  public INFO_CLASS getInfo() {
    return info;
  }

  public void setInfo(final INFO_CLASS info) {
    this.info = info;
  }

}
