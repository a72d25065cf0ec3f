package com.draratro.csx.meta.entity.tv;

/**
 * サービスプロバイダの放送種別
 */
public enum ProviderType {
    /**
     * Constant names are the values read and written, so renaming one changes the data format.
     * A terrestrial area provider carries no type.
     */
    BS, CS;

    /**
     * The type as the service writes it, e.g. "BS".
     */
    public String value() {
        return name();
    }
}
