package com.draratro.csx.enclave.client.actionlog.part.encoder;

import com.draratro.csx.enclave.client.actionlog.part.ContentPart;
import com.draratro.csx.enclave.client.consolelog.Log;

import java.util.List;

/**
 * ContentPart to TSV encoder.
 */
public class ContentPartEncoder extends PartEncoder {

    /**
     * Leads each content part; common parts use "1" and action parts "2".
     */
    private static final String CONTENTPART_ID = "3"; // Content part ID

    private static final String TAG = ContentPartEncoder.class.getSimpleName(); // Tag for console log

    /**
     * Encode method.
     * 
     * encode() encodes ContentPart into TSV. If multiple ContentPart objects are passed, then these
     * encoded TSVs are stored in the array and its order is preserved. @see {@link ContentPart}
     * 
     * @param contents ContentPart type object list.
     * @return Encoded String array.
     */
    public static String[] encode(List<ContentPart> contents) {

        // An empty list is rejected like null, so every successful result has at least one
        // element.
        if (contents == null || contents.isEmpty()) {
            Log.d(TAG, "Parameter error.");
            return null;
        }

        int size = contents.size();
        String[] array = new String[size];

        for (int i = 0; i < size; i++) {
            StringBuilder sb = new StringBuilder();

            // check ContentPart object
            ContentPart content = contents.get(i);
            // One null or invalid element fails the whole list. Null is returned and entries
            // already encoded are discarded.
            if (content == null) {
                Log.d(TAG, "Parameter error(ContentPart is null) : i = " + i);
                return null;
            }

            if (!content.validate()) {
                Log.d(TAG, "Validation fails : i = " + i);
                return null;
            }

            // set partID
            setPartId(sb);

            // set contentID
            setContentTypeId(sb, content);

            // encode other message fields
            String fields = PartEncoder.encodeAll(content);
            if (fields == null) {
                // encode error
                Log.d(TAG, "Encode error : i = " + i);
                return null;
            }
            sb.append(fields);
            // Index i keeps each encoded string at its element's position in the input list.
            array[i] = sb.toString();
        }

        return array;

    }

    /**
     * Set partID to StringBuilder.
     * 
     * @param sb StringBuilder
     */
    private static void setPartId(StringBuilder sb) {
        sb.append(CONTENTPART_ID);
        sb.append(TAB);
    }

    /**
     * Set contentTypeID to StringBuilder.
     * 
     * @param sb StringBuilder
     * @param content ContentPart object
     */
    private static void setContentTypeId(StringBuilder sb, ContentPart content) {
        sb.append(content.getContentTypeId().getValue());
        sb.append(TAB);
    }

}
