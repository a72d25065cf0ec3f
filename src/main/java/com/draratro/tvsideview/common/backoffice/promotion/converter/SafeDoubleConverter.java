/*
 * Jackson converter from a JSON string to a Double: a null, empty or non-numeric string makes
 * Double.parseDouble throw, and the catch then returns -1 instead of failing the decode.
 */
package com.draratro.tvsideview.common.backoffice.promotion.converter;

import com.fasterxml.jackson.databind.util.StdConverter;

public class SafeDoubleConverter extends StdConverter<String, Double> {

    private static final String TAG = SafeDateConverter.class.getSimpleName();

    public SafeDoubleConverter() {

    }

    @Override
    public Double convert(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            String.format("failed to parse \"%s\": %s", value, e);
            return -1D;
        }
    }
}
