/*
 * Snapshot of one download's state: status, total and current sizes, the file path being written,
 * copy count, file id and protection type. The constants are package-private codes for status,
 * copy count and protection type, the values the native side fills into these fields.
 * DownloadProcessor.start compares the status and protection type against them. Only the chapter
 * fields change after construction, through setChapterInfo, which
 * DownloadProcessor.getDownloadStatusInfo calls on each new snapshot.
 */
package jp.co.prirolix.dlna.dn;

import java.util.List;

/**
 * ダウンロードの状態をjavaに伝える。
 * native からインスタンスが生成されるのでコンストラクタのシグネチャは変えれない。
 *
 */
public class DownloadStatusInfo
{
    /**
     * 初期化中
     */
    static final int DN_STATUS_INITIALIZED = 0x00;
    /**
     * ダウンロード実行中
     */
    static final int DN_STATUS_RUNNING = 0x01;
    /**
     * キャンセル処理中
     */
    static final int DN_STATUS_CANCELING = 0x02;
    /**
     * 一時停止中
     */
    static final int DN_STATUS_PAUSE = 0x03;
    /**
     * 中断
     */
    static final int DN_STATUS_INTERRUPTED = 0x04;
    /**
     * ダウンロード完了
     */
    static final int DN_STATUS_DOWNLOAD_COMPLETED = 0x05;
    
    /**
     * コピー回数不明
     */
    static final int DN_COPYCOUNT_UNKNOWN = -1;
    /**
     * move only
     */
    static final int DN_COPYCOUNT_MOVE_ONLY = 0;
    /**
     * copy free
     */
    static final int DN_COPYCOUNT_COPY_FREE = -100;

    /**
     * 非保護ダウンロード
     */
    static final int DN_PROTECTED_TYPE_CLEARTEXT = 0;
    /** DTCP-IP ムーブ保護 */
    static final int DN_PROTECTED_TYPE_DTCP_IP_MOVE = 1;
    /**
     * DTCP-IP コピー保護
     * */
    static final int DN_PROTECTED_TYPE_DTCP_IP_COPY = 2;
    
    /**
     * ダウンロード状態
     */
    private int m_status = DN_STATUS_INITIALIZED;
    
    /**
     * コンテンツのサイズ（ダウンロードする前に取得する）
     */
    private long m_totalSize = -1;
    
    /**
     * 実際のダウンロードされたサイズ
     */
    private long m_currentSize = -1;
    
    /**
     * Full path of the file being written, as the native side reports it.
     */
    private String m_filepath = null;
    
    /**
     * Holds a DN_COPYCOUNT_* marker or a count: -1 unknown, 0 move only, -100 copy free. These are
     * the same numbers that DownloadFile.setCopyCount keeps.
     */
    private int m_copyCount = -1;
    private String m_fileID = null;
    /**
     * DownloadProcessor.start runs its access-point check only when this is DTCP-IP move (1) or
     * copy (2), not cleartext (0).
     */
    private int m_protectedType = 0;
    
    /**
     * チャプタ一覧の文字列
     */
    private String m_chapterList = null;
    
    /**
     * チャプタ数
     */
    private int m_chapterCount = -1;
    
    /**
     * チャプタ位置のタイムコードが格納されたリスト
     */
    private List<Integer> m_timeCodeList = null;
    
    /**
     * Stores every argument as given with no range check, so status and protection type may hold
     * values outside the constants.
     */
    public DownloadStatusInfo(
                int status, 
                long totalSize,
                long currentSize, 
                String filepath,
                int copyCount,
                String fileID,
                int protectedType)
    {
        m_status = status; 
        m_totalSize = totalSize;
        m_currentSize = currentSize;
        m_filepath = filepath;
        m_copyCount = copyCount;
        m_fileID = fileID;
        m_protectedType = protectedType;
    }
    
    /**
     * チャプターに関する情報をセットする。
     * DownloadProcessor#getDownloadStatusInfo() 内で内部的に呼ばれる。
     * @param chapterList チャプタリスト文字列
     * @param chapterCount チャプター数
     * @param timeCodeList チャプター位置のタイムコードが格納されたリスト
     */
    public void setChapterInfo (
            String chapterList, 
            int chapterCount, 
            List<Integer> timeCodeList)
    {
        // The references are stored without copying, and nothing is checked. Until this is called,
        // count is -1 and list and time codes are null.
        m_chapterList = chapterList;
        m_chapterCount = chapterCount;
        m_timeCodeList = timeCodeList;
    }

    /**
     * ダウンロードのステータスを取得
     * @return ステータス
     */
    public int getStatus()
    {
        return m_status;
    }
    
    /**
     * コンテンツファイルのサイズ。
     * @return ダウンロードする前に取得
     */
    public long getTotalSize()
    {
        return m_totalSize;
    }
    
    /**
     * 現在のダウンロードサイズ
     * @return currentSize
     */
    public long getCurrentSize()
    {
        return m_currentSize;
    }
    
    /**
     * 現在生成中のコンテンツファイルのフルパス
     * @return ダウンロードの途中ファイル。
     */
    public String getFilepath()
    {
        return m_filepath;
    }
    
    /**
     * @return copyCount
     */
    public int getCopyCount() 
    { 
        return m_copyCount;
    }

    /**
     * @return fileID 
     */
    public String getFileID()
    {
        return m_fileID;
    }
    
    /**
     * @return protectedType
     */
    public int getProtectedType()
    {
        return m_protectedType;
    }
    
    /**
     * チャプタ情報を取得する。
     * @return チャプタリスト（文字列形式）
     */
    public String getChapterList()
    {
        return m_chapterList;
    }
    
    /**
     * チャプター数を取得する。
     * @return チャプター数
     */
    public int getChapterCount()
    {
        return m_chapterCount;
    }
    
    /**
     * チャプター位置のタイムコードが格納されたリストを取得する。
     * @return チャプター位置のタイムコードが格納されたリスト
     */
    public List<Integer> getTimeCodeList()
    {
        // Null when the processor had no chapter list, since setChapterInfo was then never called.
        return m_timeCodeList;
    }
}
