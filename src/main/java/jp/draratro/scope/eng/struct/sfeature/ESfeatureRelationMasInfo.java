/*
 * Read-only record of one relation definition: an int ID, a name, a paired relation ID and two
 * boolean flags. Unlike the sibling records it is not final, so it can be subclassed.
 */
package jp.draratro.scope.eng.struct.sfeature;

public class ESfeatureRelationMasInfo {


    private int relationID;
    private String relationName;
    /**
     * Holds another relation ID as an int; nothing here checks that such a relation exists.
     */
    private int pairRelationID;
    private boolean hyperFlg;
    private boolean caseFlg;





    public int getRelationID() {
        return relationID;
    }

    public String getRelationName() {
        return relationName;
    }

    public int getPairRelationID() {
        return pairRelationID;
    }

    public boolean isHyperFlg() {
        return hyperFlg;
    }

    public boolean isCaseFlg() {
        return caseFlg;
    }



}
