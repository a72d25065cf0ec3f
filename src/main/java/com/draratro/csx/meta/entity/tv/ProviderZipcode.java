/*
 * Records one zipcode that a provider serves; the provider object is left out of JSON, so only
 * providerId ties the two together.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

public class ProviderZipcode extends Identifier {

    private static final long serialVersionUID = -4144268943404848784L;

    public String zipcode;

    @JsonIgnore
    public Provider provider;

    public String providerId;
}
