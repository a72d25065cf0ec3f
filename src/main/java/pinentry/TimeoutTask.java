/*
 * Waits 60 seconds on a background thread and then calls the listener's onTimeout on the UI
 * thread, unless the wait was interrupted or the task was cancelled.
 */
package pinentry;

import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

public class TimeoutTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "c";

    public final static int TIMEOUT_MS = 60 * 1000;

    public interface TimeoutListener {
        public void onTimeout();
    }

    public final TimeoutListener listener;
    // false only while the full wait has run without interruption or cancellation
    public boolean timedOut = true;

    public TimeoutTask(TimeoutListener listener) {
        this.listener = listener;
    }

    @Override
    public Void doInBackground(Void... params) {
        this.timedOut = false;
        try {
            TimeUnit.MILLISECONDS.sleep(TIMEOUT_MS);
        } catch (InterruptedException e) {
            this.timedOut = true;
        }
        return null;
    }

    @Override
    public void onCancelled(Void result) {
        this.timedOut = true;
    }

    @Override
    public void onPostExecute(Void result) {
        // cancel(true) interrupts the sleep, and AsyncTask then calls onCancelled instead of this
        // method, so the listener fires only after an uninterrupted full wait.
        if ((this.listener != null) && !this.timedOut)
            this.listener.onTimeout();
    }
}
