/*
 * Exposes three remote calls on the service. deleteContent removes one record from the internal or
 * external video table and its file in a database transaction, then broadcasts a content_deleted
 * notice. moveContent only checks the source and destination indicators and queues a move task on
 * the service's scanner. cancel asks the scanner to stop its current move task. All three methods
 * are synchronized on this binder, so concurrent remote calls run one at a time.
 */
package jp.co.prirolix.media.pms.s0005;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import jp.co.prirolix.media.pms.api.IProtectedMediaScanner;
import jp.co.prirolix.media.pms.api.MediaIndicator;
import jp.co.prirolix.media.pms.api.ProtectedMediaStore;
import jp.co.prirolix.util.Log;

class ProtectedMediaScannerService$ScannerBinder extends IProtectedMediaScanner.Stub {

    final ProtectedMediaScannerService service;

    /*package*/ ProtectedMediaScannerService$ScannerBinder(ProtectedMediaScannerService outer) {
        super();
        service = outer;
    }
    @Override
    public synchronized void deleteContent(String afsPath, Uri uri) {
        Log.v("ProtecedMediaScannerService", (new StringBuilder()).append("START deleteContent. afsPath:").append(afsPath).append(", uri:").append(uri).toString());
        String mimeType = null;
        boolean isRemovable = false;
        if(afsPath == null || uri == null)
            throw new IllegalArgumentException();
        // The URI chooses both the table and the removable value sent in the broadcast. The
        // internal content URI gives false and the external one gives true; any other URI,
        // including a different table, throws IllegalArgumentException.
        if(uri.equals(ProtectedMediaStore.Video.Media.INTERNAL_CONTENT_URI))
            isRemovable = false;
        else
        if(uri.equals(ProtectedMediaStore.Video.Media.EXTERNAL_CONTENT_URI))
        {
            isRemovable = true;
        } else
        {
            Log.v("ProtecedMediaScannerService", (new StringBuilder()).append("deleteContent. invalid uri. afsPath:").append(afsPath).append(", uri:").append(uri).toString());
            throw new IllegalArgumentException();
        }
        String selectionArgs[] = {
            afsPath
        };
        Cursor c = null;
        // setTransactionSuccessful is reached only after both the row delete and the file delete
        // succeed. endTransaction runs in the finally block on every path, including each throw
        // below.
        service.mDB.beginTransaction(uri);
        try
        {
            c = service.mDB.query(uri, null, (new StringBuilder()).append("_data").append(" = ?").toString(), selectionArgs, null);
            if(c == null || !c.moveToFirst())
            {
                Log.v("ProtecedMediaScannerService", (new StringBuilder()).append("deleteContent. no target record. afsPath:").append(afsPath).append(", uri:").append(uri).toString());
                throw new IllegalArgumentException();
            }
            // The MIME type is read before the delete because the row is gone afterwards and the
            // broadcast still needs it.
            mimeType = c.getString(c.getColumnIndex("mime_type"));
            int ret = service.mDB.delete(uri, (new StringBuilder()).append("_data").append(" = ?").toString(), selectionArgs);
            // A count of zero means no row matched the path, so the call fails before the file is
            // touched.
            if(ret <= 0)
            {
                Log.v("ProtecedMediaScannerService", (new StringBuilder()).append("deleteContent. not deleted. afsPath:").append(afsPath).append(", uri:").append(uri).toString());
                throw new IllegalArgumentException();
            }
            // Any exception from the file delete, including the RuntimeException thrown for a
            // false result, becomes a new RuntimeException. The transaction is therefore never
            // marked successful.
            try
            {
                if(!service.mPmsFac.delete(afsPath))
                {
                    Log.v("ProtecedMediaScannerService", (new StringBuilder()).append("deleteContent. file delete failed. afsPath:").append(afsPath).toString());
                    throw new RuntimeException();
                }
            }
            catch(Exception e)
            {
                Log.v("ProtecedMediaScannerService", (new StringBuilder()).append("deleteContent. file delete failed. afsPath:").append(afsPath).toString(), e);
                throw new RuntimeException();
            }
            service.mDB.setTransactionSuccessful(uri);
            // The broadcast is sent only after a successful delete, with removable taken from the
            // URI check above.
            Intent notify = new Intent("jp.co.prirolix.media.pms.api.s0005.action.SERVICE_NOTIFY");
            notify.putExtra("eventType", "content_deleted");
            notify.putExtra("data", afsPath);
            notify.putExtra("mimeType", mimeType);
            notify.putExtra("removable", isRemovable);
            service.sendBroadcast(notify);
        }        finally {
            service.mDB.endTransaction(uri);
            if(c != null)
                c.close();
        } 
        Log.v("ProtecedMediaScannerService", "END deleteContent");
    }
    @Override
    public synchronized void moveContent(MediaIndicator src, MediaIndicator dst) {
        Log.v("ProtecedMediaScannerService", "START moveContent");
        // A move from type 200 to type 200 is rejected outright; every other pair is checked per
        // side below.
        if(src.getFileType() == 200 && dst.getFileType() == 200)
            throw new IllegalArgumentException();
        switch(src.getFileType()) {
        // A type 100 source needs both a PMS URI and an AFS path; a type 200 source needs only a
        // directory path.
        case 100:
            if(src.getPmsUri() == null || src.getAfsPath() == null)
                throw new IllegalArgumentException((new StringBuilder()).append("pms uri:").append(src.getPmsUri()).append(", afs path:").append(src.getAfsPath()).toString());
            break;
        case 200:
            if(src.getDirPath() == null)
                throw new IllegalArgumentException("no src sdv path.");
            break;
        default:
            throw new IllegalArgumentException("unknown type src.");
        }
        switch(dst.getFileType()) {
        case 100:
            // A type 100 destination must not have a PMS URI yet and needs a directory path to
            // write into.
            if(dst.getPmsUri() != null)
                throw new IllegalArgumentException((new StringBuilder()).append("pms uri exist:").append(dst.getPmsUri().toString()).toString());
            if(dst.getDirPath() == null)
                throw new IllegalArgumentException("no dst dir path.");
            break;
        case 200:
            if(dst.getDirPath() == null)
                throw new IllegalArgumentException("no dst sdv path.");
            break;
        default:
            throw new IllegalArgumentException("unknown type dst.");
        }
        // Nothing is moved here; the task is queued and the scanner carries it out later.
        service.mScanner.addMoveTask(src, dst);
        Log.v("ProtecedMediaScannerService", "END moveContent");
    }
    @Override
    public synchronized void cancel() {
        Log.v("ProtecedMediaScannerService", "START cancel");
        service.mScanner.cancelCurrentMoveTask();
        Log.v("ProtecedMediaScannerService", "END cancel");
    }
}
