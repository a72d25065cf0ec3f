package com.draratro.csx.bda.format.actionlog;

import java.util.ArrayList;

/**
 * The contents an action log concerns, in order.
 */
public class Contents<CONTENT_CLASS> extends ArrayList<CONTENT_CLASS> {
    private static final long serialVersionUID = 1L;
}
