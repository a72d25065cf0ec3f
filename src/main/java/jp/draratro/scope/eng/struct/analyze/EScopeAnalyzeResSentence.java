package jp.draratro.scope.eng.struct.analyze;

/**
 * eScope API Analyze Result (Sentence Information)
 *
 */
public final class EScopeAnalyzeResSentence {
    /**
     * The sentence's span in the analyzed text. Other results refer to a sentence by sentenceNo.
     */
    private int textSp;
    private int textEp;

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
}
