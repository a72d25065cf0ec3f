/*
 * Abstract supplier-identified record that carries only a genre name.
 */
package com.draratro.csx.meta.entity;

import com.draratro.csx.meta.SupplierId;

public abstract class ContentGenre extends SupplierId {
    private static final long serialVersionUID = -2916420768545144408L;
    public String name;
}
