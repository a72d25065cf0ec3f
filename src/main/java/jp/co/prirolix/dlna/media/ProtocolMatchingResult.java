/*
 * Holds one matching verdict: the selected res index, the sink index, the match code and three
 * capability flags for time seek, byte seek and stalling. Instances are passed into native
 * matching calls, which report through them, and the getters read the values back on the Java
 * side.
 */
package jp.co.prirolix.dlna.media;

public class ProtocolMatchingResult {
    /**
     * マッチング結果
     */
    /** 完全一致 */
    public static final int PNPARAM_MATCHED =  10000;	//PLAYABLE
    /**
     * Same value, 10000, as PNPARAM_MATCHED; both names mean a full match, so a switch can list
     * only one of them as a case.
     */
    public static final int DTV_MVP_PN_MATCHED = 10000;
    /** MIME-TYPE一致  */
    public static final int MIMETYPE_MATCHED = 10001;	//POSSIBLY_PLAYABLE
    /** 不一致 */
    public static final int NOT_MATCHED 	=  10002;


    /*
     * private/package変数
     */
    //マッチング対象のResIndex
    private int m_index;
    //マッチング時に取得したSinkのIndex
    private int m_sinkIndex;
    //マッチング結果
    private int m_matchResult;

    //マッチング結果から分析したtimeseek可能フラグ
    private boolean m_timeSeek		 = false;
    //マッチング結果から分析したbyteseek可能フラグ
    private boolean m_byteSeek		 = false;
    //マッチング結果から分析したstalling可能フラグ
    private boolean m_stalling	 	 = false;

    /**
     * The defaults read as "no match": index -1, sink index -1, NOT_MATCHED and all flags false.
     */
    public ProtocolMatchingResult(){
        m_index = -1;
        m_sinkIndex = -1;
        m_matchResult = NOT_MATCHED;
    }

    public ProtocolMatchingResult(int index, int result){
        m_index = index;
        m_sinkIndex = -1;
        m_matchResult = result;
    }


    /**
     * マッチング結果を設定する
     * @param index
     * @param result
     */
    public void setProtocolMatchingResult(int index, int result){
        // Leaves the sink index and the three flags as they were.
        m_index = index;
        m_matchResult = result;
    }

    /**
     * マッチング結果の詳細を設定する
     */
    public void setProtocolMatchingResultDetail(int index, int sinkIndex, int result,
                                                boolean timeSeek, boolean byteSeek, boolean stalling){
        // Sets all six values at once, including the sink index and flags that
        // setProtocolMatchingResult leaves alone.
        m_index = index;
        m_sinkIndex = sinkIndex;
        m_matchResult = result;
        m_timeSeek 	 = timeSeek;
        m_byteSeek	 = byteSeek;
        m_stalling	 = stalling;
    }

    /**マッチングの結果、選択されたindexを返す
     * @return マッチング結果に対するindex、マッチング対象がなければ-1
     */
    public int getIndex() {
        return m_index;
    }

    /**マッチング時に取得したSinkIndex
     * @return マッチング時に取得したSinkIndex 取得していなければ-1
     */
    public int getSinkIndex() {
        return m_sinkIndex;
    }

    /**マッチング結果取得
     * @return マッチング結果 (PNPARAM_MATCHED, MIMETYPE_MATCHED, NOT_MATCHED)
     */
    public int getMatchResult() {
        return m_matchResult;
    }

    /**
     * TimeSeekの可否を返します。
     * @return TimesSeekの可否 (true:可能、false:不可)
     */
    public boolean canTimeSeek(){
        return m_timeSeek;
    }

    /**
     * ByteSeekの可否を返します。
     * @return ByteSeekの可否 (true:可能、false:不可)
     */
    public boolean canByteSeek(){
        return m_byteSeek;
    }

    /**
     * Stallingの可否を返します。
     * @return Stallingの可否 (true:可能、false:不可)
     */
    public boolean canStalling(){
        return m_stalling;
    }
}
