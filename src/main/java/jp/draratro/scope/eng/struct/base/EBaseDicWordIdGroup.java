/*
 * A serializable list of Long word IDs with plain ArrayList behavior.
 */
package jp.draratro.scope.eng.struct.base;

import java.util.ArrayList;

public final class EBaseDicWordIdGroup extends ArrayList<Long> {


    private static final long serialVersionUID = 1;








}
