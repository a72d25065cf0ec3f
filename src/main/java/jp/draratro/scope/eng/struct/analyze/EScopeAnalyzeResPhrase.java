package jp.draratro.scope.eng.struct.analyze;

import java.util.ArrayList;
import java.util.List;

/**
 * eScope API Analyze Result (Phrase Information)
 *
 */
public final class EScopeAnalyzeResPhrase {
    private int sentenceNo;
    /**
     * The span of morphs in this phrase, given as morph numbers and not text positions.
     */
    private int morphSp;
    private int morphEp;
    private String sw;
    private String swOrg;
    private int phraseTypeID;
    private int caseTypeID;
    /**
     * Starts as an empty list rather than null, so a phrase without D-features iterates as empty.
     */
    private List<Integer> dfeatureList = new ArrayList<Integer>();

    /**
     * get Sentence No
     *
     * @return Sentence No
     */
    public int getSentenceNo() {
        return this.sentenceNo;
    }

    /**
     * get Start MorphNo in Bunsetsu
     *
     * @return Start MorphNo in Bunsetsu
     */
    public int getMorphSp() {
        return this.morphSp;
    }

    /**
     * get End MorphNo in Bunsetsu
     *
     * @return End MorphNo in Bunsetsu
     */
    public int getMorphEp() {
        return this.morphEp;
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
     * get Bunsetsu Type ID
     *
     * @return Bunsetsu Type ID
     */
    public int getPhraseTypeID() {
        return this.phraseTypeID;
    }

    /**
     * get Bunsetsu Case Type ID
     *
     * @return Bunsetsu Case Type ID
     */
    public int getCaseTypeID() {
        return this.caseTypeID;
    }

    /**
     * get D-Feature list
     *
     * @return D-Feature list
     */
    public List<Integer> getDfeatureList() {
        // Returns the list itself and not a copy, so a caller's changes alter this result.
        return this.dfeatureList;
    }
}
