/*
 * Holds the intent action for deleting the download-finished notification.
 */
package app.notify;

public class DtcpActions {

    public static final String DELETE_DOWNLOAD_FINISHED_ACTION = "com.draratro.tvsideview.dtcpplayer.action.DELETE_DOWNLOAD_FINISHED_NOTIFICATION";
}
