/*
 * Base for actions; subclasses set type through this constructor, so DialAction passes "dial".
 */
package com.draratro.csx.meta.entity.common.action;

import com.draratro.csx.meta.Entity;

public abstract class Action extends Entity {

    private static final long serialVersionUID = -1346418762458105347L;

    public String type;

    public Action(String type) {
        this.type = type;
    }
}
