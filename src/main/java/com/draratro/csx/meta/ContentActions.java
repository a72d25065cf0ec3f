/*
 * Groups three Link fields, detail, related and seasonDetail, as a Content's actions.
 */
package com.draratro.csx.meta;

import com.draratro.csx.meta.entity.Link;

/**
 * Action with Content Entity
 */
public class ContentActions extends Entity {
    private static final long serialVersionUID = -6478485012027267341L;
    public Link detail;
    public Link related;
    public Link seasonDetail;
}
