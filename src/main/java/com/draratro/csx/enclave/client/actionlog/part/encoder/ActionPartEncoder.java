package com.draratro.csx.enclave.client.actionlog.part.encoder;

import com.draratro.csx.enclave.client.actionlog.part.ActionPart;
import com.draratro.csx.enclave.client.consolelog.Log;

/**
 * ActionPart to TSV encoder.
 */
public class ActionPartEncoder extends PartEncoder {

    private static final String ACTIONPART_ID = "2"; // Action message type ID

    private static final String TAG = ActionPartEncoder.class.getSimpleName(); // Tag for console log

    /**
     * Encode method
     * 
     * encode() encodes ActionPart into TSV. @see {@link ActionPart}
     * 
     * @param action ActionPart type object.
     * @return Encoded String.
     */
    public static String encode(ActionPart action) {
        // Null input, a failed validate() or an encode error all give null, never a partial
        // string.
        if (action == null) {
            Log.d(TAG, "Parameter error(ActionPart is null).");
            return null;
        }

        if (!action.validate()) {
            Log.d(TAG, "Validation fails");
            return null;
        }

        // Layout is part ID, action type ID, then the encodeAll output. E.g. type value 5, message
        // fields "a" and "b", no application fields: "2\t5\t2\ta\tb\t0".
        StringBuilder sb = new StringBuilder();

        // set part ID
        setPartId(sb);

        // set actionID
        setActionTypeId(sb, action);

        // encode other message fields
        String fields = PartEncoder.encodeAll(action);
        if (fields == null) {
            // encode error
            Log.d(TAG, "Encode error.");
            return null;
        }
        sb.append(fields);
        return sb.toString();
    }

    /**
     * Set partID to StringBuilder.
     * 
     * @param sb StringBuilder
     */
    private static void setPartId(StringBuilder sb) {
        sb.append(ACTIONPART_ID);
        sb.append(TAB);
    }

    /**
     * Set actionTypeID to StringBuilder.
     * 
     * @param sb StringBuilder
     * @param action ActionPart object
     */
    private static void setActionTypeId(StringBuilder sb, ActionPart action) {
        sb.append(action.getActionTypeId().getValue());
        sb.append(TAB);
    }
}
