/*
 * Describes one queued scanner job: its task type, whether it concerns external storage, and
 * either a target string, a temp-file-clearing flag, or a processor to run.
 */
package jp.co.prirolix.media.pms.s0005;

/* package */class ProtectedMediaScannerTask {

    ProtectedMediaScannerService$TaskType mType;
    boolean mExternal;

    ProtectedMediaScannerService$TaskProcessor mProcessor;

    boolean mClrTmp;

    String mTarget;

    public ProtectedMediaScannerTask(
            ProtectedMediaScannerService$TaskType type,
            boolean external, boolean clearTmpFiles) {

        mType = type;
        mExternal = external;

        mProcessor = null;

        mClrTmp = clearTmpFiles;

        mTarget = null;
    }

    public ProtectedMediaScannerTask(
            ProtectedMediaScannerService$TaskType type,
            String target, boolean external, boolean clearTmpFiles) {

        mType = type;
        mExternal = external;

        mProcessor = null;

        mClrTmp = clearTmpFiles;

        mTarget = target;
    }

    /**
     * Processor-backed tasks never clear temp files and carry no target; those fields are fixed to
     * false and null.
     */
    public ProtectedMediaScannerTask(
            ProtectedMediaScannerService$TaskType type, boolean external,
            ProtectedMediaScannerService$TaskProcessor processor) {

        mType = type;
        mExternal = external;

        mProcessor = processor;

        mClrTmp = false;

        mTarget = null;
    }
}
