package com.draratro.csx.meta.entity.tv;

/**
 * サービスプロバイダの放送種別
 */
public enum ProviderType {
    /**
     * Constant names are the values read and written, so renaming one changes the data format.
     * TERR is a terrestrial area provider, the one kind the provider step lists.
     */
    BS, CS, TERR;

    /**
     * The type as the service writes it, e.g. "BS".
     */
    public String value() {
        return name();
    }
}
