/*
 * Groups the callback interfaces for asynchronous recording and remote operations. Each one
 * extends StatusListener, whose onStatus takes a SoapStatus, so an implementation receives
 * failures there and results through its own method. Several interfaces declare the same
 * onCompleted signature, so one object can implement several of them with a single method.
 */
package com.draratro.tvsideview.common.soap.xsrs;

import app.soap.StatusListener;
import app.recording5.ItemInfo;
import app.recording5.RecordingInfo;
import app.recording5.RecordingItem;
import app.recording5.RecordingSettings;
import app.recording5.TimeSlots;
import app.tv.command.RecordScheduleListResponse;

import java.util.List;

public class XsrsCallbacks
{
    public interface CompletionListener extends StatusListener
    {
        public void onCompleted();
    }

    /**
     * Splits reporting into a start signal and integer percentage updates.
     */
    public interface ProgressListener extends StatusListener
    {
        public void onStart();
        public void onProgress(int percent);
    }

    public interface ScheduleListener extends StatusListener
    {
        public void onSchedule(RecordingItem item);
    }

    public interface RecordListener extends StatusListener
    {
        public void onRecord(RecordingSettings item);
    }

    public interface StringResultListener extends StatusListener
    {
        public void onResult(String result);
    }

    public interface BooleanResultListener extends StatusListener
    {
        public void onResult(boolean result);
    }

    public interface MessageListener extends StatusListener
    {
        public void onMessage(String message);
    }

    public interface PairListener extends StatusListener
    {
        public void onPair(String guid, String id);
    }

    public interface EntryListener extends StatusListener
    {
        public void onEntry(TimeSlots entry);
    }

    /**
     * Same shape as CompletionListener, FinishedListener and CompleteListener. The types are still
     * not interchangeable at compile time, even though their methods match.
     */
    public interface StatusCompletionListener extends StatusListener
    {
        public void onCompleted();
    }

    public interface AlternateCompletionListener extends StatusListener
    {
        public void onCompleted();
    }

    public interface ProgramListListener extends StatusListener {
        public void onPrograms(List<RecordingInfo> programList);
    }

    /**
     * Combines a program-list callback and a completion callback in one listener.
     */
    public interface ProgramsCompletedListener extends StatusListener {
        public void onPrograms(List<RecordingInfo> programList);

        public void onCompleted();
    }

    public interface ProgramUpdateListener extends StatusListener {
        public void onProgramUpdate(RecordingInfo item);
    }

    public interface ProgramListener extends StatusListener {
        public void onProgram(RecordingInfo program);
    }

    /**
     * Used by XsrsRequestExecutor: onCompleted after a payload is sent without error, otherwise
     * onStatus with a SoapStatus, both delivered on the main thread.
     */
    public interface FinishedListener extends StatusListener
    {
        public void onCompleted();
    }


    public interface IdResultListener extends StatusListener
    {
        public void onId(String Id);
    }


    public interface CompleteListener extends StatusListener
    {
        public void onCompleted();
    }

    public interface TitleListener extends StatusListener
    {
        public void onTitle(String title);
    }

    public interface ItemsListener extends StatusListener
    {
        /**
         * Receives the nested ScheduleItem type of RecordScheduleListResponse, not RecordingItem.
         */
        public void onItems(List<RecordScheduleListResponse.ScheduleItem> scheduleItems);
    }

    public interface ItemListener extends StatusListener
    {
        public void onItem(ItemInfo item);
    }

}
