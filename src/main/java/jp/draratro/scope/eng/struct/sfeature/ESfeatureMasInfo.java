/*
 * Read-only record of one entry: a long ID, a name, an int posID and an info string. No method in
 * the class assigns the fields; the getters only read them.
 */
package jp.draratro.scope.eng.struct.sfeature;

public final class ESfeatureMasInfo {

    private long sfeatureID;
    private String sfeatureName;
    private int posID;
    private String sfeatureInfo;





    public long getSfeatureID() {
        return sfeatureID;
    }

    public String getSfeatureName() {
        return sfeatureName;
    }

    public int getPosID() {
        return posID;
    }

    public String getSfeatureInfo() {
        return sfeatureInfo;
    }



}
