/*
 * A serializable list of Long IDs with plain ArrayList behavior.
 */
package jp.draratro.scope.eng.struct.sfeature;

import java.util.ArrayList;

public final class ESfeatureIdInfo extends ArrayList<Long> {

    private static final long serialVersionUID = 1;






}
