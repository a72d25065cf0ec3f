/*
 * Carries a string tag and a boolean pickup flag that defaults to false.
 */
package com.draratro.csx.meta.entity.common;

import com.draratro.csx.meta.Identifier;

public class CustomParam extends Identifier {

    private static final long serialVersionUID = -2518568450472175085L;

    public String tag;
    public boolean pickup;

}
