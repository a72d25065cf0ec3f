package jp.co.prirolix.dlna.dn.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.PlayCapability;

/**
 * The interface of the download service (bound with the action
 * jp.co.prirolix.dlna.dn.api.s0005.action.SPECIFY): add, cancel, interrupt and resume download
 * jobs and tasks, read their state, and choose the network interface. The service runs in the
 * caller's process, so a bound client gets the Stub itself.
 */
public interface IDownloader extends IInterface {

    long addDownloadJob(DownloadInfo info) throws RemoteException;

    long addBundleDownloadJob(List<DownloadInfo> taskInfoList, String dirPath, int direction) throws RemoteException;

    void cancel(long downloadID) throws RemoteException;

    void cancelDownloadJob(long jobID) throws RemoteException;

    DownloadInfo getDownloadInfo(long taskID) throws RemoteException;

    List<DownloadInfo> getDownloadInfoList(long jobID) throws RemoteException;

    DownloadJob getDownloadJob(long jobID) throws RemoteException;

    List<DownloadJob> getDownloadJobList() throws RemoteException;

    PlayCapability getPlayCapability(ContentItem item) throws RemoteException;

    void setMaxFileSize(long maxFileSize) throws RemoteException;

    void setDownloadParam(int bufSize, int wait) throws RemoteException;

    int getCurrentNetworkInterface() throws RemoteException;

    void selectNetworkInterface(int niIndex) throws RemoteException;

    void resume(long taskID, boolean highPriority) throws RemoteException;

    void resumeDownloadJob(long jobID, boolean highPriority) throws RemoteException;

    void interrupt(long taskID) throws RemoteException;

    void interruptDownloadJob(long jobID) throws RemoteException;

    void selectNetworkInterfaceByName(String name) throws RemoteException;

    String getCurrentNetworkInterfaceName() throws RemoteException;

    /** The service side: a Binder that is its own IDownloader. */
    public static abstract class Stub extends Binder implements IDownloader {
        private static final String DESCRIPTOR = "jp.co.prirolix.dlna.dn.api.IDownloader";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The IDownloader of a binder from this process, or null. */
        public static IDownloader asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof IDownloader) ? (IDownloader) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
