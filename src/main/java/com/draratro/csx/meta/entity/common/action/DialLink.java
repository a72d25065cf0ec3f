/*
 * Link subtype used as the param of DialAction, with no added fields.
 */
package com.draratro.csx.meta.entity.common.action;

import com.draratro.csx.meta.entity.Link;

public class DialLink extends Link {

    private static final long serialVersionUID = -8703388441445973389L;

}
