/*
 * Queues upload-related events from the log core in a bounded queue and drains them in doJob,
 * turning each into actions on the core and the upload monitor. Posting skips events already
 * waiting, clears the queue when log mode is OFF or an upload fails, and while closing accepts
 * only CONTINUE and STOREADD. A store addition compares the pending count with the size limit;
 * reaching it, or a time-up, records a cutoff timestamp and chains a CONTINUE, which asks the core
 * to upload up to that cutoff. Config changes and reconnection re-post STOREADD so the size check
 * runs again.
 */
package com.draratro.scalar.lib.log.logcollector;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import com.draratro.scalar.lib.log.util.DebugLog;
import com.draratro.scalar.lib.log.util.Validator;

/**
 * This class is used to handle events.
 */
public class EventManager extends EventWorker
{
    /**
     * Once 100 events are waiting, offer fails and postEvent reports QUEUEFULL.
     */
    private final static int QUEUE_CAPACITY = 100;
    private LogCollectorCore core;
    private boolean enabled;
    /**
     * Cutoff for the next CONTINUE upload, set on size overflow or time-up; it starts at 0.
     */
    private long lastTimestamp;
    UploadManager uploader;
    private BlockingQueue<EventManager$LogEvent> eventQueue;

    EventManager(LogCollectorCore sonyCore)
    {
        super("EventManager");
        Validator.checkNotNull(sonyCore, "SonyLogCore cannot be null");
        this.core = sonyCore;
        this.enabled = true;
        this.lastTimestamp = 0;
        eventQueue = new ArrayBlockingQueue<EventManager$LogEvent>(QUEUE_CAPACITY);

    }

    /**
     * Sets the network monitor used by this EventManager
     */
    public void setUploader(UploadManager uploadNetwork)
    {
        this.uploader = uploadNetwork;
    }

    /**
     * Stops and releases the network monitor, if one is set
     */
    public void flushUploads()
    {

        // Does nothing when no uploader has been set.
        if (uploader != null)
        {
            uploader.stopMonitoring();
            uploader.release();
        }
    }


    @Override
    public void shutdown()
    {
        super.shutdown();
        flushUploads();
    }

    /**
     * Returns true if no unprocessed events are left on event queue
     */
    public boolean isQueueEmpty()
    {
        return eventQueue.isEmpty();
    }

    /**
     * Set an event to be processed by EventManager.
     *
     * @param newEvent LogEvent to be processed.
     * @return LogResult.QUEUEFULL if the event queue is full, LogResult.EVENTCLOSING
     *         if EventManager is closing; otherwise return LogResult.OK.
     */
    public synchronized LogCollector$LogResult postEvent(EventManager$LogEvent newEvent)
    {
        LogCollector$LogResult eventLogResult;
        // CONTINUE and STOREADD are the events the handlers chain themselves, so they stay
        // accepted while closing.
        if (isClosing() && newEvent != EventManager$LogEvent.CONTINUE && newEvent != EventManager$LogEvent.STOREADD)
        {
            DebugLog
                    .log("LOG", "EventManager::event EVENT NOT LOADED");
            eventLogResult = LogCollector$LogResult.EVENTCLOSING;
        }
        else if (core.getLogMode() == LogMode.OFF)
        {
            // In OFF mode monitoring stops and all pending events are discarded, yet OK is
            // returned.
            if (uploader != null)
            {
                uploader.stopMonitoring();
            }
            eventQueue.clear();
            eventLogResult = LogCollector$LogResult.OK;
        }
        else if (!enabled)
        {
            eventLogResult = LogCollector$LogResult.OK;
        }
        else
        {
            DebugLog
                    .log("LOG", "EventManager::event Raised Event " + newEvent);

            // A failure wipes earlier pending events, so UPLOADFAIL is then queued alone.
            if (newEvent == EventManager$LogEvent.UPLOADFAIL)
            {
                synchronized (eventQueue)
                {
                    eventQueue.clear();
                }
            }

            // Two identical events posted before doJob runs produce one entry, for example one
            // size check for two STOREADDs.
            if (eventQueue.contains(newEvent))
            {
                DebugLog
                        .log("LOG", "EventManager::event Event already raised");
                eventLogResult = LogCollector$LogResult.OK;
            }
            else
            {
                boolean added = eventQueue.offer(newEvent);
                // The worker is signalled even when the offer failed, so it can still drain the
                // full queue.
                signal();
                if (added)
                {
                    eventLogResult = LogCollector$LogResult.OK;
                }
                else
                {
                    DebugLog
                            .log("LOG", "EventManager::event Could not add event ");
                    eventLogResult = LogCollector$LogResult.QUEUEFULL;
                }
            }
        }
        return eventLogResult;
    }

    /**
     * Main job of EventManager. Processes event queue.
     */
    @Override
    public void doJob()
    {
        EventManager$LogEvent event;

        // The queue is checked again under its lock and a null poll is skipped, since postEvent
        // may clear it between the loop test and the poll.
        while (!eventQueue.isEmpty())
        {
            event = null;

            synchronized (eventQueue)
            {
                if (!eventQueue.isEmpty())
                {
                    event = eventQueue.poll();
                }
            }

            if (event == null)
            {
                continue;
            }

            switch (event)
            {
                case STOREADD:
                    processStoreAdd();
                    break;

                case UPLOADFAIL:
                    processUploadFail();
                    break;

                case NETWORKCONNECTED:
                    processNetworkConnected();
                    break;

                case TIMEUP:
                    processTimeUp();
                    break;

                case CONTINUE:
                    processContinue();
                    break;

                case CONFIG_CHANGE:
                    processConfigChange();
                    break;

                default:
                    // An event with no case ends the job with an exception.
                    throw new IllegalStateException("Unknown Event added");

            }
        }
    }


    private void processStoreAdd()
    {

        UploadOption uploadOption;

        DebugLog
                .log("LOG", "EventManager::job Processing Event EVENT_STOREADD ");
        uploadOption = core.getUploadOption();
        // With an upload value of 50, 50 pending logs record the time and chain CONTINUE, while 49
        // do nothing.
        if (uploadOption.getMode() == LogUploadMode.UPLOADBYSIZE)
        {
            // Blocks this thread until the storage reports the count.
            int currentLogSize = core.countPendingLogs();
            long maxLogSize = uploadOption.getValue();
            DebugLog
                    .log("LOG", "EventManager::job Proceeding with Event EVENT_STOREADD : " + currentLogSize);

            if (currentLogSize >= maxLogSize)
            {
                lastTimestamp = core.getCurrentTime();
                DebugLog
                        .log("LOG", "EventManager::job Size Exceeded at EVENT_STOREADD ");
                // The loop re-tests the queue, so this CONTINUE is handled in the same doJob run.
                postEvent(EventManager$LogEvent.CONTINUE);
            }
        }
    }

    private void processUploadFail()
    {

        DebugLog
                .log("LOG", "EventManager::job Processing Event EVENT_UPLOADFAIL ");
        if (uploader != null)
        {
            // Monitoring stays on until a network-connected event stops it.
            uploader.startMonitoring();
        }
    }

    private void processNetworkConnected()
    {

        if (uploader != null)
        {
            uploader.stopMonitoring();
        }

        UploadOption uploadOption = core.getUploadOption();
        if (uploadOption.getMode() == LogUploadMode.UPLOADBYSIZE)
        {
            postEvent(EventManager$LogEvent.STOREADD);
        }
        else
        {
            // UPLOADBYSIZE is the only constant of that enum, so this is reached only if it gains
            // others.
            throw new IllegalStateException("Unknown logMode is added");
        }

    }

    private void processTimeUp()
    {

        // Uses the current time as the cutoff, so everything stored until now is eligible.
        lastTimestamp = core.getCurrentTime();
        postEvent(EventManager$LogEvent.CONTINUE);
    }

    private void processContinue()
    {

        // At most getMaxLogSize logs are uploaded; while lastTimestamp is still 0 the cutoff is 0,
        // which uploadUpTo accepts.
        core.uploadUpTo(lastTimestamp, core.getMaxLogSize());
    }


    private void processConfigChange()
    {

        // Reached only when the mode became OFF after this event was queued, since postEvent
        // queues nothing in OFF mode.
        if (core.getLogMode() == LogMode.OFF)
        {
            if (uploader != null)
            {
                uploader.stopMonitoring();
            }
        }
        else
        {
            UploadOption uploadOption = core.getUploadOption();
            if (uploadOption.getMode() == LogUploadMode.UPLOADBYSIZE)
            {
                // Re-runs the size check under the new settings.
                postEvent(EventManager$LogEvent.STOREADD);
            }
            else
            {
                throw new IllegalStateException("Unknown logMode is added");
            }
        }
    }
}
