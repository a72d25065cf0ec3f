/*
 * Read-only record of a word group: an ID, its member IDs, an info string and a posID. The member
 * list starts empty and getMember returns that same instance, so callers add to it directly within
 * its 16-ID cap.
 */
package jp.draratro.scope.eng.struct.sfeature;

public final class ESfeatureWordInfo {

    private long wordGpID;
    private ESfeatureWordGroup member = new ESfeatureWordGroup();
    private String wordGpInfo;
    private int posID;





    public long getWordGpID() {
        return wordGpID;
    }

    public ESfeatureWordGroup getMember() {
        return member;
    }

    public String getWordGpInfo() {
        return wordGpInfo;
    }

    public int getPosID() {
        return posID;
    }



}
