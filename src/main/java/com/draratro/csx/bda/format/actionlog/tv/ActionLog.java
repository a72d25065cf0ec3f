/*
 * TV base log type that fixes ActionLogV12's service info to TvServiceInfo and wraps the chosen
 * content type in Contents. Subclasses pick only the action and content.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.v12.ActionLogV12;

public class ActionLog<ACTION_CLASS, CONTENT_CLASS extends Content<?>>
    extends ActionLogV12<TvServiceInfo, ACTION_CLASS, Contents<CONTENT_CLASS>> {

  public ActionLog() {}

}
