/*
 * Lets one thread block until one or more tasks report back, then turns the outcome into a normal
 * return or an exception. Workers call countDown once per finished task, or call finish once with
 * an error code. The waiter calls await or awaitWithTimeout. resultCode becomes ERROR_NONE only
 * when the last countDown lands, so a latch drained by finish reports that error code instead.
 * countDown and finish are synchronized, so their check-then-count steps don't interleave with
 * each other.
 */
package com.draratro.tvsideview.common.scalar;

import com.draratro.mexi.webapi.Status;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CountdownSync
{
    public final CountDownLatch latch;
    /**
     * The await methods read this outcome, and any value other than ERROR_NONE makes them throw
     * it.
     */
    public int resultCode;

    public CountdownSync()
    {
        this( 1 );
    }

    public CountdownSync(int taskNum)
    {
        // Starts non-zero, so waiting succeeds only after countDown or finish has set it.
        this.resultCode = 1;
        if ( taskNum < 1 ) {
            throw new IllegalArgumentException( "taskNum must be greater than zero." );
        }
        this.latch = new CountDownLatch( taskNum );
    }

    public void await() throws ScalarSyncException
    {
        try {
            latch.await();
        }
        catch ( final InterruptedException e ) {
            throw new ScalarSyncException( ScalarErrorCodes2.ERROR_INTERRUPTED );
        }
        if ( resultCode != ScalarErrorCodes2.ERROR_NONE ) {
            throw new ScalarSyncException( resultCode );
        }
    }

    public void awaitWithTimeout(int millisecondsTimeout) throws ScalarSyncException
    {
        boolean isCompletedInTime;
        try {
            isCompletedInTime = latch.await( millisecondsTimeout, TimeUnit.MILLISECONDS );
        }
        catch ( final InterruptedException e ) {
            throw new ScalarSyncException( ScalarErrorCodes2.ERROR_INTERRUPTED );
        }
        if ( !isCompletedInTime ) {
            throw new ScalarSyncException( ScalarErrorCodes2.ERROR_TIMEOUT );
        }
        if ( resultCode != ScalarErrorCodes2.ERROR_NONE ) {
            throw new ScalarSyncException( resultCode );
        }
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public int getErrorCode()
    {
        return resultCode;
    }

    public CountDownLatch getLatch()
    {
        return latch;
    }

    public long getCount()
    {
        return latch.getCount();
    }

    public boolean isDone()
    {
        return latch.getCount() == 0;
    }

    public synchronized void countDown()
    {
        if ( isDone() ) {
            return;
        }
        // the last count down marks the whole task as succeeded
        if ( getCount() == 1 ) {
            resultCode = ScalarErrorCodes2.ERROR_NONE;
        }
        latch.countDown();
    }

    /**
     * Example: with three tasks and one already counted down, finish(404) stores 404 and counts
     * the remaining two down, and await then throws with 404. Calls made after completion are
     * ignored, so the first outcome sticks.
     */
    public synchronized void finish(int errorCode)
    {
        if ( isDone() ) {
            return;
        }
        this.resultCode = errorCode;
        final long count = getCount();
        for ( int i = 0; i < count; ++i ) {
            latch.countDown();
        }
    }

    public synchronized void finish(final Status status)
    {
        finish( status.toInt() );
    }
}
