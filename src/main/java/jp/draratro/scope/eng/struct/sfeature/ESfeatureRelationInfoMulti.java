/*
 * A list of relation entries that also carries a matchWordCount, which has a getter but is never
 * assigned in this class.
 */
package jp.draratro.scope.eng.struct.sfeature;

import java.util.ArrayList;

public final class ESfeatureRelationInfoMulti extends ArrayList<ESfeatureRelationInfo> {

    private static final long serialVersionUID = 1;


    private int matchWordCount;





    public int getMatchWordCount() {
        return matchWordCount;
    }



}
