package com.draratro.mexi.orb.client;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class AsyncExecutor
{

    public static final String TAG = "C";
    /**
     * One shared daemon Timer thread runs every timeout, so a slow callback delays the others.
     * A runtime exception from a callback is logged and does not cancel the Timer.
     */
    public static Timer timer = new Timer(true);

    public static void runInNewThread(final Runnable callback)
    {
        (new Thread() {

            @Override
            public void run()
            {
                callback.run();
            }

        }).start();
    }

    /**
     * Tasks the executor rejects are logged and run on a new thread. Without an executor, each
     * call starts a new thread.
     */
    public static void runAsync(ClientContext config, final Runnable callback)
    {
        Executor executor = config.getExecutor();
        if (executor != null)
        {
            try
            {
                executor.execute(callback);
            }
            catch (RejectedExecutionException e)
            {
                OrbLog.error(TAG, "Rejected to execute task on the executor, running it on a new thread");
                (new Thread(callback)).start();
            }
        } else
        {
            (new Thread(callback)).start();
        }
    }

    /**
     * timeout is in milliseconds and zero is rejected too.
     */
    public static void schedule(final Runnable callback, int timeout)
    {
        if (timeout <= 0)
        {
            throw new IllegalArgumentException("Minus timeout is not allowed.");
        }
        timer.schedule(new TimerTask() {

            @Override
            public void run()
            {
                try
                {
                    callback.run();
                }
                catch (RuntimeException e)
                {
                    OrbLog.error(TAG, "Scheduled task failed: " + e);
                }
            }

        }, timeout);
    }
}
