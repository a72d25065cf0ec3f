/*
 * Identifier record holding a single URL string; Image and ExternalLink extend it.
 */
package com.draratro.csx.meta.entity;

import com.draratro.csx.meta.Identifier;

public class Link extends Identifier {
    private static final long serialVersionUID = -4994756078162693234L;
    public String url;
}
