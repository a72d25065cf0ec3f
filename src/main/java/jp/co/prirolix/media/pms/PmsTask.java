/*
 * Carries the state of one task queued to the store service: its ID, type, status, input and
 * output MediaIndicator, and progress as processed and total size. The one-argument constructor
 * builds a task that is not yet queued. The full constructor rebuilds one from known values, and
 * every field can be replaced through its setter without checks.
 */
package jp.co.prirolix.media.pms;

import jp.co.prirolix.media.pms.api.MediaIndicator;

/**
 * <p>ストアサービスにキューイングされるタスクの単体オブジェクト.</p>
 * 
 *
 */
public class PmsTask {
    /**
     * タスクID.
     * このオブジェクトをストアサービスにキューイングすると、ストアサービス内で一意のタスクIDが割り振られる.
     * <p>キューイング前の値は-1であり、
     * 正のタスクIDはストアサービスから払い出された値、0以下は異常値.
     */
    private long                    mTaskId;
    
    /** タスク種別. */
    private int                     mTaskType;
    
    /** 状態. */
    private int                     mStatus;
    
    /** 入力オブジェクト. */
    private MediaIndicator          mInIdc;
    
    /** 出力オブジェクト. */
    private MediaIndicator          mOutIdc;
    
    /** 処理済みサイズ. */
    private long                    mProcessedSize;
    
    /** サイズ. */
    private long                    mTotalSize;
    
    /**
     * 初期化.
     * 
     * @param taskType
     *   タスク種別
     */
    public PmsTask(int taskType) {
        // -1 marks a task that has not been queued; by the rule on mTaskId, a positive ID comes
        // only from the store service.
        mTaskId = -1L;
        mTaskType = taskType;
        // New tasks start with status 1000 and no processed bytes.
        mStatus = 1000;
        mInIdc = null;
        mOutIdc = null;
        mProcessedSize = 0;
        // Total size stays -1 until setTotalSize or the full constructor supplies one.
        mTotalSize = -1L;
    }
    
    /**
     * 初期化.
     * 
     * @param taskId
     *   タスクID
     * @param taskType
     *   タスク種別
     * @param status
     *   状態
     * @param inIdc
     *   入力オブジェクト
     * @param outIdc
     *   出力オブジェクト
     * @param processedSize
     *   処理済みサイズ
     * @param totalSize
     *   サイズ
     */
    public PmsTask(long taskId, int taskType, int status, MediaIndicator inIdc, MediaIndicator outIdc, long processedSize, long totalSize) {
        // Copies every value as given; nothing checks that processedSize stays within totalSize or
        // that the ID is positive.
        mTaskId = taskId;
        mTaskType = taskType;
        mStatus = status;
        mInIdc = inIdc;
        mOutIdc = outIdc;
        mProcessedSize = processedSize;
        mTotalSize = totalSize;
    }
    
    /**
     * タスクIDを取得します.
     * 
     * @return タスクID
     */
    public long getTaskId() {
        return mTaskId;
    }
    
    /**
     * タスク種別を取得します.
     * 
     * @return タスク種別
     */
    public int getTaskType() {
        return mTaskType;
    }
    
    /**
     * 状態を取得します.
     * 
     * @return 状態
     */
    public int getStatus() {
        return mStatus;
    }
    
    /**
     * 入力オブジェクトを取得します.
     * 
     * @return 入力オブジェクト
     */
    public MediaIndicator getInMediaIndicator() {
        return mInIdc;
    }
    
    /**
     * 出力オブジェクトを取得します.
     * 
     * @return 出力オブジェクト
     */
    public MediaIndicator getOutMediaIndicator() {
        return mOutIdc;
    }
    
    /**
     * 処理済みサイズを取得します.
     * 
     * @return 処理済みサイズ
     */
    public long getProcessedSize() {
        return mProcessedSize;
    }
    
    /**
     * サイズを取得します.
     * 
     * @return サイズ
     */
    public long getTotalSize() {
        return mTotalSize;
    }

    /**
     * No range check: any ID is stored, including the values of 0 or less that the field treats as
     * abnormal.
     */
    public void setTaskId(long taskId) {
        mTaskId = taskId;
    }
    
    public void setTaskType(int taskType ) {
        mTaskType = taskType;
    }
    
    public void setStatus(int status ) {
        mStatus = status;
    }
    
    public void setInMediaIndicator(MediaIndicator inIdc) {
        mInIdc = inIdc;
    }
    
    public void setOutMediaIndicator(MediaIndicator outIdc) {
        mOutIdc = outIdc;
    }

    /**
     * Processed and total size are set separately; for progress, 512 processed of 2048 total is a
     * quarter.
     */
    public void setProcessedSize(long processedSize) {
        mProcessedSize = processedSize;
    }

    public void setTotalSize(long totalSize) {
        mTotalSize = totalSize;
    }

}
