package jp.draratro.scope.eng.struct.analyze;

import java.util.ArrayList;
import java.util.List;

import jp.draratro.scope.eng.def.EEnumUndefType;
import jp.draratro.scope.eng.struct.sfeature.ESfeatureRelationInfo;

/**
 * eScope API Analyze Result (Morph Information)
 *
 */
public final class EScopeAnalyzeResMorph {
    private int sentenceNo;
    /**
     * Held as a long so it can be passed directly to the long-taking EEnumWordType methods.
     */
    private long wordID;
    private int posID;
    private String sw;
    private String swOrg;
    private long lemmaID;
    private int lemmaPosID;
    private String lemmaSw;
    private int textSp;
    private int textEp;
    /**
     * KNOWN_WORD for a dictionary word, and another value when the engine could not find the word.
     */
    private EEnumUndefType undefFlg;
    /**
     * The numbers of the chunk and phrase that contain this morph, paired with the morph spans on
     * those results.
     */
    private int chunkNo;
    private int phraseNo;
    /**
     * Starts as an empty list rather than null, so a morph with no relations iterates as empty.
     */
    private List<ESfeatureRelationInfo> sfeatureRelationList = new ArrayList<ESfeatureRelationInfo>();

    /**
     * get Sentence No
     *
     * @return Sentence No
     */
    public int getSentenceNo() {
        return this.sentenceNo;
    }

    /**
     * get Word ID
     *
     * @return Word ID
     */
    public long getWordID() {
        return this.wordID;
    }

    /**
     * get Part of Speech ID
     *
     * @return Part of Speech ID
     */
    public int getPosID() {
        return this.posID;
    }

    /**
     * get Surface Word
     *
     * @return Surface Word
     */
    public String getSw() {
        return this.sw;
    }

    /**
     * get Surface Word in original form
     *
     * @return Surface Word in original form
     */
    public String getSwOrg() {
        return this.swOrg;
    }

    /**
     * get Lemma ID
     *
     * @return Lemma ID
     */
    public long getLemmaID() {
        return this.lemmaID;
    }

    /**
     * get Lemma Part of Speech ID
     *
     * @return Lemma Part of Speech ID
     */
    public int getLemmaPosID() {
        return this.lemmaPosID;
    }

    /**
     * get Lemma Surface Word
     *
     * @return Lemma Surface Word
     */
    public String getLemmaSw() {
        return this.lemmaSw;
    }

    /**
     * get Text Start Position
     *
     * @return Text Start Position
     */
    public int getTextSp() {
        return this.textSp;
    }

    /**
     * get Text End Position
     *
     * @return Text End Position
     */
    public int getTextEp() {
        return this.textEp;
    }

    /**
     * get Undef Flag
     *
     * @return Undef Flag
     */
    public EEnumUndefType getUndefFlg() {
        return this.undefFlg;
    }

    /**
     * get Chunk No
     *
     * @return Chunk No
     */
    public int getChunkNo() {
        return this.chunkNo;
    }

    /**
     * get PhraseNo
     *
     * @return PhraseNo
     */
    public int getPhraseNo() {
        return this.phraseNo;
    }

    /**
     * get Addtiotional Information List
     *
     * @return Addtiotional Information List
     */
    public List<ESfeatureRelationInfo> getSfeatureRelationList() {
        // Returns the list itself and not a copy, so a caller's changes alter this result.
        return this.sfeatureRelationList;
    }
}
