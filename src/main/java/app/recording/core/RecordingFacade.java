/*
 * Single entry point over four local stores: RecordingDetailDb for reservations, RecordingDb,
 * RecordingDao for recordings and transfers, and ResumePointDb. Most methods forward to one store
 * call. addReservation, clearAll and removeAndClear chain several calls, and hasRecordedTitle
 * reduces a query result to a boolean. Callers such as DeviceRecordListener, ProgramFinder and
 * ReservationStatusResolver reach it through the application object.
 */
package app.recording.core;

import android.content.Context;

import app.content2.ContentInfo2;
import app.recording.RecordingDao;
import app.recording.RecordingDb;
import app.recording.RecordingDetailDb;
import app.recording.RecordingItem;
import app.recording.ResumePointDb;
import broadcast.BroadcastInfoBuilder;

import com.draratro.tvsideview.common.recording.GenreTab;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;

public class RecordingFacade {

    public final Context appContext;

    public final RecordingDetailDb  reservationStore;
    public final RecordingDb        channelStore;
    public final RecordingDao       recordingStore;
    public final ResumePointDb      timerStore;
    public static final int         NO_ID = -1;
    public static final String      TAG   = "c";

    public RecordingFacade(Context context) {
        // Keeping the application context means the stores built below do not hold on to the
        // caller's Activity or Service.
        appContext       = context.getApplicationContext();
        reservationStore = new RecordingDetailDb(appContext);
        channelStore     = new RecordingDb(appContext);
        recordingStore   = new RecordingDao(appContext);
        timerStore       = new ResumePointDb(appContext);
    }

    public long addReservation(BroadcastInfoBuilder builder) {
        // The delete runs first, so an earlier row with this fixed id, priority and source type is
        // removed before the new one is inserted; the insert's return value is passed back.
        recordingStore.deleteTransferById("00000000-0000-0000-0000-000000000000", builder.getPriority(), builder.getSourceType());
        return recordingStore.insertTransfer(builder);
    }

    /**
     * Runs clearAll first and then deletes the device's rows from the recording store, so three
     * per-device stores are cleared; the resume point store is left untouched.
     */
    public void removeAndClear(String uuid) {
        clearAll(uuid);
        recordingStore.deleteAllForDevice(uuid);
    }

    /**
     * Clears only the recording store; the device's reservation and channel rows stay.
     */
    public void clearRecording(String uuid) {
        recordingStore.deleteAllForDevice(uuid);
    }

    public void clearAll(String uuid) {
        reservationStore.deleteByUuid(uuid);
        channelStore.deleteByUuid(uuid);
    }


    public void updateStatus(String uuid, int status) {
        recordingStore.deleteTransfer(uuid, status);
    }

    public BroadcastInfoBuilder findReservation(int id, int source) {
        return recordingStore.findTransferItem(id, source);
    }

    public Observable<List<GenreTab>> getGenreTabs() {
        return recordingStore.observeGenres();
    }

    public ArrayList<RecordingItem> getChannels() {
        return channelStore.getAll();
    }

    public String getServiceName(String name, String name2) {
        return channelStore.getReasonMsg(name, name2);
    }

    public Observable<List<GenreTab>> getGenreTabsByType(int type) {
        return recordingStore.observeGenresForTitle(type);
    }

    public ArrayList<RecordingItem> getRecordedChannels() {
        return reservationStore.getOmakaseRecordings();
    }

    /**
     * Returns the value read by the resume point store for this device and service; updateTimer
     * writes it.
     */
    public int countTimers(String uuid, String serviceId) {
        return timerStore.getResumePoint(uuid, serviceId);
    }

    public ArrayList<RecordingItem> getScheduledChannels() {
        return reservationStore.getAll();
    }

    /**
     * Returns the reservation store's non-omakase entries, while getRecordedChannels returns the
     * omakase ones; ReservationStatusResolver indexes both lists.
     */
    public ArrayList<RecordingItem> getAllChannels() {
        return reservationStore.getNonOmakaseRecordings();
    }

    public int getTitleNewFlag(String uuid, String serviceId) {
        return recordingStore.getAlreadyPlayed(uuid, serviceId);
    }

    public RecContentInfo findContentInfo(String uuid, int programId) {
        return recordingStore.findContent(uuid, programId);
    }

    public RecContentInfo findContentInfoByPosition(int start, int end) {
        return recordingStore.findByTransfer(start, end);
    }

    public ContentInfo2 findTimerByTime(long time) {
        return recordingStore.getTransferInfo(time);
    }

    /**
     * Same as getRecordsSorted(position, "starttime", -1); the position is passed as the genre
     * argument.
     */
    public ArrayList<RecContentInfo> getRecordsByStartTime(int position) {
        return recordingStore.listByGenre(position, "starttime", -1);
    }

    public ArrayList<RecContentInfo> getRecordsSorted(int genre, String sortBy, int sortOrder) {
        return recordingStore.listByGenre(genre, sortBy, sortOrder);
    }

    public boolean isRecording(int resumePoint) {
        return recordingStore.hasFilteredContents(resumePoint);
    }

    public boolean isReserved(int resumePoint) {
        return recordingStore.hasGenreRecords(resumePoint);
    }

    public boolean isWatched(int resumePoint) {
        return recordingStore.hasTransferredContents(resumePoint);
    }

    public boolean hasRecordings() {
        return recordingStore.hasLocalContent();
    }

    public void removeChannels(List<String> deviceTypes) {
        reservationStore.updateDeviceTypes(deviceTypes);
    }

    public ArrayList<RecContentInfo> getRecordsInRange(String uuid, int resumePoint, Calendar startDate, Calendar endDate) {

        return recordingStore.searchByTitle(uuid, resumePoint, startDate, endDate);
    }


    /**
     * Writes through saveResumePoint; countTimers reads the value back for the same uuid and
     * serviceId.
     */
    public void updateTimer(String uuid, String serviceId, int time) {
        timerStore.saveResumePoint(uuid, serviceId, time);
    }

    /**
     * True once a recording has been transferred to this phone (a local transfer row exists).
     */
    public boolean isTransferEnabled() {
        // Runs the same query as hasRecordings.
        return recordingStore.hasLocalContent();
    }

    /**
     * True when a recorded title of the device is stored.
     */
    public boolean hasRecordedTitle(String uuid) {
        return !recordingStore.queryByUuid(uuid, "starttime", 1).isEmpty();
    }
}
