/*
 * Runs one media move task. start() first reads the source media info and checks that the
 * destination has enough free space. For a type-100 destination it then creates a temporary output
 * file and records that file's name in the task database. Next ProtectedMediaMover copies the
 * media while the listener writes progress sizes to the same database. On success it swaps store
 * records, removing the type-100 source record and inserting one for a type-100 destination; after
 * any non-3000 status once the move stage is reached, it deletes the type-100 destination file.
 * init() must run before start() or interrupt(), and fin() must run last, because it drops the
 * mover and task.
 */
package jp.co.prirolix.media.pms.s0005;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.prirolix.dlna.UnsupportedMediaFormatException;
import jp.co.prirolix.io.FileUtils;
import jp.co.prirolix.io.FileUtils.FsStatus;
import jp.co.prirolix.io.FullSpaceException;
import jp.co.prirolix.io.PermissionDeniedException;
import jp.co.prirolix.media.pms.MediaInfo;
import jp.co.prirolix.media.pms.PmsFileFactory;
import jp.co.prirolix.media.pms.PmsTask;
import jp.co.prirolix.media.pms.ProtectedMediaMover;
import jp.co.prirolix.media.pms.ProtectedMediaMover.ProtectedMediaMoveProgressListener;
import jp.co.prirolix.media.pms.api.MediaIndicator;
import jp.co.prirolix.media.pms.api.ProtectedMediaStore;
import jp.co.prirolix.security.CcmServiceLimitException;
import jp.co.prirolix.security.DebuggerDetectedException;
import jp.co.prirolix.security.dtcp.DtcpipServiceLimitException;
import jp.co.prirolix.security.dtcp.DtcpipServiceNotRunningException;
import jp.co.prirolix.security.dtcp.SecretParamException;
import jp.co.prirolix.util.Log;
import jp.co.prirolix.util.UUIDGenerator;

/* package */class MoveTaskProcessor implements ProtectedMediaScannerService$TaskProcessor {

    static private final String LOG_TAG = "ProtecedMediaScannerService";

    /**
     * Upper bound on name attempts in createTmpAfsFile; together with mInterrupted it guarantees
     * that loop ends.
     */
    static private final int SEQ_MAX = 100000;

    /**
     * Gives access to the service's task database (mTaskDB), the media store database (mDB),
     * mInfoReader, isExternal and genNewCValue.
     */
    final ProtectedMediaScannerService$ProtecedMediaScanner scanner;

    PmsTask mMoveTaskInfo;
    Context mContext;
    ProtectedMediaMover mMover;

    /**
     * Set by interrupt() and read at three points: the temp-file loop, the null-name branch in
     * genDstFile, and the check just before the move.
     */
    private boolean mInterrupted;

    /**
     * Status code returned by getResult; 3000 is what every check here treats as success. It stays
     * at 1000 if start() returns before assigning anything, e.g. for an unknown source file type.
     */
    int mStatus;

    PmsFileFactory mPmsFac;

    /**
     * Listener handed to the mover only for the duration of move(); each callback writes the moved
     * and total byte counts to this task's row.
     */
    ProtectedMediaMoveProgressListener mListenr;
    {
        mMover = null;
        mInterrupted = false;
        mStatus = 1000;
        mPmsFac = null;
        mListenr = new ProtectedMediaMoveProgressListener() {
            @Override
            public void notifyProtectedMediaMoveProgress(long moved,
                    long total, boolean complete) {

                Log.v(LOG_TAG,
                    "MoveTaskProcessor:move progress update start. moved:" +
                            moved + ", total:" + total);

                // Each progress callback uses its own transaction, and failures are only logged,
                // so a database error never aborts the move itself.
                scanner.service.mTaskDB.beginTransaction();
                try {
                    scanner.service.mTaskDB.updateSize(mMoveTaskInfo.getTaskId(),
                            moved, total);

                    scanner.service.mTaskDB.setTransactionSuccessful();

                } catch (Exception e) {

                    Log.v(LOG_TAG, "MoveTaskProcessor:move progress update failed.", e);

                } finally {

                    // Closing in finally ends the transaction on every path, whether or not it was
                    // marked successful.
                    scanner.service.mTaskDB.endTransaction();
                }
            }
        };
    }

    /* package */MoveTaskProcessor(ProtectedMediaScannerService$ProtecedMediaScanner scanner,
            PmsTask moveTaskInfo, Context context) {

        this.scanner = scanner;

        mMoveTaskInfo = moveTaskInfo;
        mContext = context;

        // Used to create the temporary destination file and to delete it on failure.
        mPmsFac = new PmsFileFactory(context);
    }

    @Override
    public void init() {
        // start, interrupt and fin all dereference mMover, so this must be called before any of
        // them.
        mMover = new ProtectedMediaMover(mContext);
    }

    @Override
    public void fin() {
        // After this the processor holds no mover, task or listener, so it cannot be started
        // again.
        mMover.release();
        mMover = null;

        mMoveTaskInfo = null;
        mListenr = null;
    }

    @Override
    public void interrupt() {
        // The flag covers the stages before the move (temp-file creation and the pre-move check);
        // the mover call stops a move already in progress.
        mInterrupted = true;
        mMover.interrupt();
    }

    @SuppressWarnings("unused")
    @Override
    public void start() {
        Log.v(LOG_TAG, "START MoveTaskProcessor start.");

        MediaIndicator srcIndicator = mMoveTaskInfo.getInMediaIndicator();
        MediaIndicator dstIndicator = mMoveTaskInfo.getOutMediaIndicator();

        MediaInfo srcInfo = null;
        try {
            // Exceptions map to status codes: IllegalArgument or FileNotFound to -2010,
            // PermissionDenied to -2020, other IOException to -2000, UnsupportedMediaFormat to
            // -1010, DebuggerDetected to -3010, anything else to -1000. FileNotFoundException must
            // be caught before IOException, which it extends.
            srcInfo = getSrcMediaInfo(srcIndicator);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

            mStatus = -2010;

        } catch (FileNotFoundException e) {
            e.printStackTrace();

            mStatus = -2010;

        } catch (PermissionDeniedException e) {
            e.printStackTrace();

            mStatus = -2020;

        } catch (IOException e) {
            e.printStackTrace();

            mStatus = -2000;

        } catch (UnsupportedMediaFormatException e) {
            e.printStackTrace();

            mStatus = -1010;

        } catch (DebuggerDetectedException e) {
            e.printStackTrace();

            mStatus = -3010;

        } catch (Exception e) {
            e.printStackTrace();

            mStatus = -1000;
        }

        // srcInfo is also null without an exception when the file type is neither 100 nor 200;
        // mStatus then keeps its previous value.
        if (srcInfo == null) {
            Log.v(LOG_TAG, "END MoveTaskProcessor start. failed to get src media info.");
            return;
        }

        // Both checks return 3000 to continue. Early returns here skip the cleanup at the end, so
        // genDstFile removes its own file on its failure path.
        int result = checkFreeSpace(srcInfo, dstIndicator);
        if (result != 3000) {
            mStatus = result;
            return;
        }

        result = genDstFile(srcInfo, dstIndicator);
        if (result != 3000) {
            mStatus = result;
            return;
        }

        // An interrupt arriving after genDstFile lands here with 3010, and the cleanup below then
        // deletes the temp file that was created.
        if (!mInterrupted) {
            // Detached right after move() so no later callback writes progress for this task.
            mMover.setListener(mListenr);

            MediaInfo output = new MediaInfo();
            // move() fills output with the destination's media info, including its final file
            // path.
            mStatus = mMover.move(srcIndicator, dstIndicator, srcInfo, output);

            mMover.setListener(null);

            if (mStatus == 3000) {
                // The source record is matched by its afs path in the _data column. A failed
                // delete is only logged and does not change the 3000 status.
                if (srcIndicator.getFileType() == 100) {
                    Log.v(LOG_TAG, "MoveTaskProcessor start/delete src record.");

                    Uri srcUri = srcIndicator.getPmsUri();

                    scanner.service.mDB.beginTransaction(srcUri);
                    try {
                        String[] args = new String[] {
                            srcIndicator.getAfsPath()
                        };
                        scanner.service.mDB.delete(srcUri, "_data = ?", args);

                        scanner.service.mDB.setTransactionSuccessful(srcUri);

                    } catch (Exception e) {

                        Log.v(LOG_TAG, "MoveTaskProcessor start/failed to delete src record.", e);

                    } finally {

                        scanner.service.mDB.endTransaction(srcUri);
                    }
                }

                // The final name comes from the last component of output's path and replaces the
                // temporary name recorded by genDstFile; e.g. "/d/a.mp4" stores "a.mp4".
                if (dstIndicator.getFileType() == 100) {

                    String dstFilepath = output.getFilepath();

                    scanner.service.mTaskDB.beginTransaction();
                    try {
                        File dstFile = new File(dstFilepath);

                        scanner.service.mTaskDB.updateOutFilename(mMoveTaskInfo.getTaskId(),
                                dstFile.getName());

                        scanner.service.mTaskDB.setTransactionSuccessful();

                    } catch (Exception e) {

                        Log.v(LOG_TAG, "MoveTaskProcessor start/failed to update filename.", e);

                    } finally {

                        scanner.service.mTaskDB.endTransaction();
                    }

                    Log.v(LOG_TAG, "MoveTaskProcessor start/insert dst record.");

                    Uri dstUri = null;
                    // The store holding the new record follows the destination directory: external
                    // content URI if the scanner reports it as external, internal otherwise.
                    if (scanner.isExternal(dstIndicator.getDirPath())) {
                        dstUri = ProtectedMediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        dstUri = ProtectedMediaStore.Video.Media.INTERNAL_CONTENT_URI;
                    }

                    scanner.service.mDB.beginTransaction(dstUri);
                    try {
                        ContentValues newCValue = scanner.genNewCValue(output);

                        // When genNewCValue returns null the transaction ends without being marked
                        // successful and nothing is inserted.
                        if (newCValue != null) {
                            newCValue.put("filepath", dstFilepath);

                            scanner.service.mDB.insert(dstUri, newCValue);

                            scanner.service.mDB.setTransactionSuccessful(dstUri);

                        } else {
                            Log.v(LOG_TAG,
                                    "MoveTaskProcessor start/failed to generate dst record.");
                        }

                    } catch (Exception e) {

                        Log.v(LOG_TAG, "MoveTaskProcessor start/failed to insert dst record.", e);

                    } finally {

                        scanner.service.mDB.endTransaction(dstUri);
                    }
                }
            }

        } else {
            Log.v(LOG_TAG, "MoveTaskProcessor start/ interrupted");
            mStatus = 3010;
        }

        if (mStatus != 3000) {

            if (dstIndicator.getFileType() == 100) {

                String dirPath = dstIndicator.getDirPath();
                String fileName = dstIndicator.getFileName();

                String filepath = new File(dirPath, fileName).getAbsolutePath();

                Log.v(LOG_TAG, "MoveTaskProcessor start/delete afs out:" + filepath);

                try {
                    if (!mPmsFac.delete("afs://" + filepath)) {

                        Log.v(LOG_TAG, "MoveTaskProcessor start/delete failed:" + filepath);
                    }

                } catch (Exception e) {

                    Log.v(LOG_TAG, "MoveTaskProcessor start/delete failed:" + filepath, e);
                }
            }
        }

        Log.v(LOG_TAG, "END MoveTaskProcessor start.");
    }

    /**
     * Only a type-100 destination needs a file made in advance; every other type returns 3000
     * immediately. It picks the encryption mode from the source, creates a uniquely named temp
     * file, records the name in the task database, and only then writes the name and afs path into
     * dstIndicator.
     */
    private int genDstFile(MediaInfo srcInfo, MediaIndicator dstIndicator) {
        Log.v(LOG_TAG, "START genDstFile");

        String filename = null;

        if (dstIndicator.getFileType() == 100) {

            boolean encrypted = false;
            // An unrecognized source crypto type fails with -1000 before any file is created.
            switch (srcInfo.getCryptoType()) {
            case LOCAL_ENCRYPTION:
                encrypted = true;
                break;
            case CLEAR_TEXT:
                encrypted = false;
                break;
            default:
                Log.v(LOG_TAG, "END genDstFile. unknown encryption for src media.");
                return -1000;
            }

            // SQLiteDatabaseCorruptException and SQLiteFullException extend SQLiteException, so
            // they must be caught first to keep their own codes (-5030 and -5020 rather than
            // -5000).
            try {
                filename = createTmpAfsFile(dstIndicator.getDirPath(), encrypted);

            } catch (FullSpaceException e) {

                Log.v(LOG_TAG, "END genDstFile. failed to create out file.", e);
                return -2030;

            } catch (PermissionDeniedException e) {

                Log.v(LOG_TAG, "END genDstFile. failed to create out file.", e);
                return -2020;

            } catch (IOException e) {

                Log.v(LOG_TAG, "END genDstFile. failed to create out file.", e);
                return -2000;

            } catch (DebuggerDetectedException e) {

                Log.v(LOG_TAG, "END genDstFile. failed to create out file.", e);
                return -3010;

            } catch (SecretParamException e) {

                Log.v(LOG_TAG, "END genDstFile. failed to create out file.", e);
                return -1000;

            } catch (DtcpipServiceLimitException e) {

                Log.v(LOG_TAG, "END genDstFile. failed to create out file.", e);
                return -3020;

            } catch (DtcpipServiceNotRunningException e) {

                Log.v(LOG_TAG, "END genDstFile. failed to create out file.", e);
                return -3000;

            } catch (CcmServiceLimitException e) {

                Log.v(LOG_TAG, "END genDstFile. failed to create out file.", e);
                return -5010;

            } catch (SQLiteDatabaseCorruptException e) {

                Log.v(LOG_TAG, "END genDstFile. failed to create out file.", e);
                return -5030;

            } catch (SQLiteFullException e) {

                Log.v(LOG_TAG, "END genDstFile. failed to create out file.", e);
                return -5020;

            } catch (SQLiteException e) {

                Log.v(LOG_TAG, "END genDstFile. failed to create out file.", e);
                return -5000;

            } catch (Exception e) {

                Log.v(LOG_TAG, "END genDstFile. failed to create out file.", e);
                return -1000;
            }

            // A null name means either the loop saw the interrupt flag or all SEQ_MAX attempts
            // failed; the flag tells them apart (3010 or -2000).
            if (filename == null) {

                if (mInterrupted) {
                    Log.v(LOG_TAG, "END genDstFile. interrupted.");
                    return 3010;

                } else {
                    Log.v(LOG_TAG, "END genDstFile. failed to create out file.");

                    return -2000;
                }
            }

            scanner.service.mTaskDB.beginTransaction();

            String afsPath = new File(dstIndicator.getDirPath(), filename).getAbsolutePath();

            try {
                scanner.service.mTaskDB.updateOutFilename(mMoveTaskInfo.getTaskId(), filename);

                scanner.service.mTaskDB.setTransactionSuccessful();
            } catch (Exception e) {

                // rollback delete file
                try {
                    // If the name cannot be recorded, the freshly created file is deleted so no
                    // temp file is left with no task row pointing at it.
                    if (!mPmsFac.delete("afs://" + afsPath)) {

                        Log.v(LOG_TAG, "genDstFile/delete failed:" + afsPath);
                    }
                } catch (Exception e1) {

                    Log.v(LOG_TAG, "genDstFile/delete failed:" + afsPath, e1);
                }

                Log.v(LOG_TAG, "END genDstFile. failed to update filename.", e);
                return -1000;

            } finally {
                scanner.service.mTaskDB.endTransaction();
            }

            Log.v(LOG_TAG, "genDstFile/ set generated filename:" + filename);
            // The indicator changes only after the database update succeeds; both the mover and
            // the cleanup in start() read these values.
            dstIndicator.setFileName(filename);
            dstIndicator.setAfsPath("afs://" + afsPath);
        }

        Log.v(LOG_TAG, "END genDstFile. success.");
        return 3000;
    }

    /**
     * Names are "." plus a time-based UUID plus ".pafs.tmp", generating a fresh name on each
     * attempt until createFile returns true, the interrupt flag is set, or SEQ_MAX tries pass.
     * Mode 2 is used for encrypted output and 1 for clear text. Any exception from createFile ends
     * the loop and propagates.
     */
    private String createTmpAfsFile(String parent, boolean encrypted) throws FullSpaceException,
            PermissionDeniedException, IOException, DebuggerDetectedException,
            SecretParamException, DtcpipServiceLimitException,
            DtcpipServiceNotRunningException, CcmServiceLimitException {
        Log.v(LOG_TAG, "START createAfsFile. path:" + parent + ", enc:" + encrypted);

        String filename = null;

        for (int idx = 0; !mInterrupted && (idx < SEQ_MAX); idx++) {
            filename = "." + UUIDGenerator.timeUUIDStr() + ".pafs.tmp";

            if (mPmsFac.createFile(new File(parent, filename).getAbsolutePath(),
                    encrypted ? 2 : 1,
                    438)) {

                Log.v(LOG_TAG, "END createAfsFile. name:" + filename);
                return filename;
            }
        }

        Log.v(LOG_TAG, "END createAfsFile. failed to create.");
        return null;
    }

    /**
     * For type 100 the info reader gets the directory joined with the file name; for type 200 it
     * gets the directory path alone. Other types are logged and give null.
     */
    private MediaInfo getSrcMediaInfo(MediaIndicator srcIndicator) throws IllegalArgumentException,
            FileNotFoundException, PermissionDeniedException, IOException,
            UnsupportedMediaFormatException, DebuggerDetectedException {

        MediaInfo srcInfo = null;

        switch (srcIndicator.getFileType()) {
        case 100:

            File srcFile = new File(srcIndicator.getDirPath(), srcIndicator.getFileName());

            srcInfo = scanner.mInfoReader.createInfo(srcFile.getAbsolutePath(), 100);
            break;
        case 200:

            srcInfo = scanner.mInfoReader.createInfo(srcIndicator.getDirPath(),
                    200);
            break;
        default:

            Log.v(LOG_TAG, "getSrcMediaInfo. unknown file type:" + srcIndicator.getFileType()
                    + ", path:" + srcIndicator.getDirPath());
            break;
        }

        return srcInfo;
    }

    /**
     * Requires source size plus a 524288-byte margin not to exceed the free space. Example: size
     * 1,000,000 with 1,500,000 free gives 1,524,288 > 1,500,000, so -2030. A size of zero or less
     * skips the check and returns 3000.
     */
    private int checkFreeSpace(MediaInfo srcInfo, MediaIndicator dstIndicator) {

        long srcSize = srcInfo.getSize();
        Log.v(LOG_TAG, "STRT checkFreeSpace/ src size:" + srcSize);

        if (srcSize > 0) {
            FsStatus fsStatus = null;
            try {
                fsStatus = FileUtils.getFsStatus(dstIndicator.getDirPath());

            } catch (Exception e) {

                Log.v(LOG_TAG, "END checkFreeSpace. cant get fs status. path:"
                        + dstIndicator.getDirPath(), e);

                // Failure to read the filesystem status is reported as the generic I/O code.
                return -2000;
            }

            long space = fsStatus.getFreeSpace();
            Log.v(LOG_TAG, "checkFreeSpace/ free space:" + space);

            if (srcSize + 524288L > space) {
                Log.v(LOG_TAG, "END checkFreeSpace. insufficient free space.");

                return -2030;
            } else {

                Log.v(LOG_TAG, "END checkFreeSpace/ sufficient free space." + (srcSize +
                        524288L) + "/" + space);
            }

        } else {
            Log.v(LOG_TAG, "END checkFreeSpace/ unknown src size.");
        }

        return 3000;
    }

    /**
     * Returns true if either end touches external storage: a type-100 source whose store URI is
     * the external one, a type-100 destination in an external directory, or type 200 on either
     * side. A type-100 internal source falls through to the destination check.
     */
    public boolean isIncludeExternalTarget() {

        MediaIndicator srcIndicator = mMoveTaskInfo.getInMediaIndicator();
        MediaIndicator dstIndicator = mMoveTaskInfo.getOutMediaIndicator();

        switch (srcIndicator.getFileType()) {
        case 100:
            if (srcIndicator.getPmsUri()
                    .equals(ProtectedMediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                return true;
            }
            break;
        case 200:
            return true;
        }

        switch (dstIndicator.getFileType()) {
        case 100:
            if (scanner.isExternal(dstIndicator.getDirPath())) {
                return true;
            }
            break;
        case 200:
            return true;
        }

        return false;
    }

    @Override
    public PmsTask getTask() {
        return mMoveTaskInfo;
    }

    @Override
    public int getResult() {
        return mStatus;
    }
}
