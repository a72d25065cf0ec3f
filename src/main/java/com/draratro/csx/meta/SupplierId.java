/*
 * Carries a supplier's id, type and version on an Identifier, with all three fields kept out of
 * Jackson JSON.
 */
package com.draratro.csx.meta;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Supplier identifier.
 *
 */
public class SupplierId extends Identifier {
    private static final long serialVersionUID = 6540567300275127828L;

    @JsonIgnore
    public String supplierId;

    @JsonIgnore
    public SupplierType supplierType;

    @JsonIgnore
    public String supplierVersion;
}
