package com.draratro.tvsideview.common.backoffice.promotion.converter;

import com.fasterxml.jackson.databind.util.StdConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SafeDateConverter extends StdConverter<String, Date> {

    private static final String TAG = SafeDateConverter.class.getSimpleName();

    /**
     * The 'Z' is matched as a literal, so the zone comes from the UTC setting below. Locale.US
     * keeps parsing independent of the device locale.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    public SafeDateConverter() {
        mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Jackson keeps one converter for all decodes, which run on several threads at once, and a
     * SimpleDateFormat is not thread-safe: one parse at a time.
     */
    @Override
    public synchronized Date convert(String value) {
        try {
            return mDateFormat.parse(value);
        } catch (Exception e) {
            String.format("failed to parse \"%s\": %s", value, e);
            // Any parse failure, null input included, becomes a null Date rather than failing the
            // whole Jackson deserialization.
            return null;
        }
    }
}
