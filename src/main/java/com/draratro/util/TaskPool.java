/*
 * Runs Task objects with a cap on how many run at once: execute starts a task while fewer than the
 * pool size are running and otherwise parks it in a pending map keyed by the task's key. Each task
 * gets mListener through once, and its cancel, complete or fail callbacks lead into
 * onTaskComplete. That method frees the slot and starts pending tasks until the cap is reached
 * again. BaseTask joins this to AsyncTask: it stores the key, forwards listener calls to its own
 * EventDispatcher and dispatches a cancel or complete Task.Event from onPostExecute. A single
 * shared pool sits in a static field behind instance(), while Builder and the constructor make
 * independent pools.
 */
package com.draratro.util;

import com.draratro.event.EventDispatcher;
import com.draratro.event.IEvent;
import com.draratro.event.IEventDispatcher;
import com.draratro.event.IEventDispatcher.Delegate;
import com.draratro.model.Request;
import com.draratro.model.event.BaseRequestEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.client.ResponseHandler;

public class TaskPool {

    private static final int MAX_POOL_SIZE = 3;

    /**
     * Shared pool, created lazily by instance(int) and set back to null by deleteInstance.
     */
    private static TaskPool sInstance = null;

    /**
     * Tasks waiting for a free slot, keyed by Task.key(); onTaskComplete moves them into mTasks.
     */
    private final HashMap<Object, Task> mPendingTasks = new HashMap<Object, Task>();
    /**
     * Tasks started and not yet reported finished; its size is compared with mSize to decide
     * whether a new task may start.
     */
    private final HashMap<Object, Task> mTasks = new HashMap<Object, Task>();

    /**
     * Maximum number of running tasks. With 0 or less, execute sends every task to pending, and
     * onTaskComplete never promotes any because it needs mTasks.size() < mSize.
     */
    private int mSize;

    /**
     * Shared by every task this pool executes; each terminal callback releases the task's slot
     * through onTaskComplete.
     */
    private Task.Listener mListener = new Task.ListenerAdapter() {
        @Override
        public void onCancelled(BaseRequestEvent<? extends Object> event) {
            onTaskComplete(event);
        }

        @Override
        public void onCompleted(BaseRequestEvent<? extends Object> event) {
            onTaskComplete(event);
        }

        @Override
        public void onFailed(BaseRequestEvent<? extends Object> event) {
            onTaskComplete(event);
        }
    };

    /**
     * Builds a pool with its own maps; it is not stored as the shared instance.
     */
    public TaskPool(int size) {
        mSize = size;
    }

    public static TaskPool instance() {
        return instance(MAX_POOL_SIZE);
    }

    /**
     * Once the shared pool exists, size is ignored, so instance(5) after instance() still returns
     * the pool of 3.
     */
    public static TaskPool instance(int size) {
        if (sInstance == null) {
            sInstance = new TaskPool(size);
        }
        return sInstance;
    }

    /**
     * instance() creates a pool if none exists, so calling this with no pool builds one just to
     * cancel it; tasks are cancelled before the reference is dropped.
     */
    public static void deleteInstance() {
        instance().cancel();
        sInstance = null;
    }

    /**
     * Cancels all tasks but leaves this pool usable and, for the shared pool, still held in
     * sInstance.
     */
    public void delete() {
        cancel();
    }

    public int size() {
        return mSize;
    }

    /**
     * Looks in pending first, then running; returns null when the key is in neither map.
     */
    public synchronized Task get(Object key) {
        Task task = mPendingTasks.get(key);
        if (task == null) {
            task = mTasks.get(key);
        }
        return task;
    }

    /**
     * Empties pending before running, and onTaskComplete is not called here, so no pending task is
     * promoted while the pool is being cleared; always returns true.
     */
    public synchronized boolean cancel() {
        for (Map.Entry<Object, Task> entry : mPendingTasks.entrySet()) {
            entry.getValue().cancel();
        }
        mPendingTasks.clear();

        for (Map.Entry<Object, Task> entry : mTasks.entrySet()) {
            entry.getValue().cancel();
        }
        mTasks.clear();

        return true;
    }

    /**
     * Returns true when the key is in neither map, otherwise the result of the last task.cancel()
     * made, with a running task's result taking precedence over a pending one.
     */
    public synchronized boolean cancel(Object key) {
        boolean result = true;

        Task task = mPendingTasks.get(key);
        if (task != null) {
            result = task.cancel();
            mPendingTasks.remove(key);
        }

        task = mTasks.get(key);
        if (task != null) {
            result = task.cancel();
            mTasks.remove(key);
            // A BaseTask drops its listeners when cancelled, so mListener would not hear of it;
            // calling onTaskComplete directly lets a pending task take the freed slot. The key is
            // already removed, so onTaskComplete's own removal changes nothing.
            onTaskComplete(new Task.Event("cancel", task));
        }

        return result;
    }

    /**
     * mListener is registered before the task can start, so even a task that finishes at once
     * reports back. A task starts only while the running count plus one stays within mSize: with
     * size 3 and three running, the fourth goes to pending. A key equal to one already in the
     * chosen map replaces that entry.
     */
    public synchronized void execute(Task task) {
        task.once(Task.Event.class, mListener);

        if ((mTasks.size() + 1) > mSize) {
            mPendingTasks.put(task.key(), task);
        } else {
            mTasks.put(task.key(), task);
            try {
                task.execute();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Called from mListener and from cancel(Object); the finished task's key comes from the
     * event's request.
     */
    final synchronized void onTaskComplete(BaseRequestEvent<? extends Object> event) {
        ArrayList<Task> ready = new ArrayList<Task>();

        Task task = (Task) event.request();
        mTasks.remove(task.key());

        // Move pending tasks into the running set while there is room
        Iterator<?> i = mPendingTasks.keySet().iterator();
        // Promotion follows HashMap iteration order, not insertion order, so pending tasks do not
        // start first-in-first-out. Example: size 3, one task finished, two pending: running drops
        // to 2, one pending task moves over, and the loop stops at 3.
        while (mTasks.size() < mSize && i.hasNext()) {
            Object key = i.next();

            task = mPendingTasks.get(key);
            // Removing through the iterator keeps the iteration valid while the map shrinks.
            i.remove();
            mPendingTasks.remove(key);

            mTasks.put(key, task);
            ready.add(task);
        }

        // Tasks start only after both maps are updated, so a task that reports back during execute
        // finds the maps already consistent.
        for (Task t : ready) {
            try {
                t.execute();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Request with a key that TaskPool uses to index tasks in its maps; key(Object) returns the
     * task for chaining.
     */
    public interface Task extends Request {

        public Object key();

        public Task key(Object key);

        /**
         * Event carrying the task; BaseTask dispatches it as cancel or complete, and
         * TaskPool.cancel(Object) builds a cancel one.
         */
        public class Event extends BaseRequestEvent<Listener> {

            public Event(String type, Task request) {
                super(type, request);
            }

            /**
             * The cast holds because the constructor only accepts a Task.
             */
            @Override
            public Task request() {
                return (Task) super.request();
            }

        }

        /**
         * Listener for task events.
         */
        public interface Listener extends Request.Listener {
        }

        /**
         * Every callback does nothing, so subclasses override only the ones they need.
         */
        public class ListenerAdapter implements Listener {

            @Override
            public void onEvent(IEvent<?> event) {
                // empty
            }

            @Override
            public void onCancelled(BaseRequestEvent<? extends Object> event) {
                // empty
            }

            @Override
            public void onCompleted(BaseRequestEvent<? extends Object> event) {
                // empty
            }

            @Override
            public void onFailed(BaseRequestEvent<? extends Object> event) {
                // empty
            }
        }

    }

    /**
     * A base class of "Task" for modulation or extension.
     * <p/>
     * <p>
     * "Task" has mainly two features.
     * </p>
     * <ul>
     * <li>Function of AsyncTask
     * <li>Function that notifies anounce of "cancel" and "complete"
     * </ul>
     */
    public abstract static class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
            implements Task {

        /**
         * Each task owns its dispatcher; every IEventDispatcher method below forwards to it.
         */
        private final IEventDispatcher mDispatcher = new EventDispatcher();

        /**
         * Pool key; null until key(Object) is called.
         */
        private Object mKey;

        /**
         * @see com.draratro.event.IEventDispatcher#copyEventListeners(com.draratro.event.IEventDispatcher)
         */
        @Override
        public <L> IEventDispatcher copyEventListeners(IEventDispatcher dispatcher) {
            return mDispatcher.copyEventListeners(dispatcher);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#addEventListener(Class<? extends
         *      IEvent<L>>, java.lang.Object)
         */
        @Override
        public <L> IEventDispatcher addEventListener(Class<? extends IEvent<L>> type, L listener) {
            return mDispatcher.addEventListener(type, listener);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#addEventListener(Class<? extends
         *      IEvent<L>>, com.draratro.event.IEventDispatcher.Delegate)
         */
        @Override
        public <L> IEventDispatcher addEventListener(Class<? extends IEvent<L>> type,
                Delegate<L> delegate) {
            return mDispatcher.addEventListener(type, delegate);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#addEventListener(java.util.List,
         *      java.lang.Object)
         */
        @Override
        public <L> IEventDispatcher addEventListener(List<Class<? extends IEvent<L>>> types,
                L listener) {
            return mDispatcher.addEventListener(types, listener);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#addEventListener(java.util.List,
         *      com.draratro.event.IEventDispatcher.Delegate)
         */
        @Override
        public <L> IEventDispatcher addEventListener(List<Class<? extends IEvent<L>>> types,
                Delegate<L> delegate) {
            return mDispatcher.addEventListener(types, delegate);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#addEventListener(java.lang.Object)
         */
        @Override
        public <L> IEventDispatcher addEventListener(L listener) {
            return mDispatcher.addEventListener(listener);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#addEventListener(com.draratro.event.IEventDispatcher.Delegate)
         */
        @Override
        public <L> IEventDispatcher addEventListener(Delegate<L> delegate) {
            return mDispatcher.addEventListener(delegate);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#dispatchEvent(com.draratro.event.IEvent)
         */
        @Override
        public <L> void dispatchEvent(IEvent<L> event) {
            mDispatcher.dispatchEvent(event);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#once(Class<? extends IEvent<L>>,
         *      java.lang.Object)
         */
        @Override
        public <L> IEventDispatcher once(Class<? extends IEvent<L>> type, L listener) {
            return mDispatcher.once(type, listener);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#once(Class<? extends IEvent<L>>,
         *      com.draratro.event.IEventDispatcher.Delegate)
         */
        @Override
        public <L> IEventDispatcher once(Class<? extends IEvent<L>> type, Delegate<L> delegate) {
            return mDispatcher.once(type, delegate);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#once(java.util.List,
         *      java.lang.Object)
         */
        @Override
        public <L> IEventDispatcher once(List<Class<? extends IEvent<L>>> types, L listener) {
            return mDispatcher.once(types, listener);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#once(java.util.List,
         *      com.draratro.event.IEventDispatcher.Delegate)
         */
        @Override
        public <L> IEventDispatcher once(List<Class<? extends IEvent<L>>> types, Delegate<L> delegate) {
            return mDispatcher.once(types, delegate);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#removeAllListeners()
         */
        @Override
        public boolean removeAllListeners() {
            return mDispatcher.removeAllListeners();
        }

        /**
         * @see com.draratro.event.IEventDispatcher#removeEventListener(Class<?
         *      extends IEvent<L>>, java.lang.Object)
         */
        @Override
        public <L> boolean removeEventListener(Class<? extends IEvent<L>> type, L listener) {
            return mDispatcher.removeEventListener(type, listener);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#removeEventListener(Class<?
         *      extends IEvent<L>>, com.draratro.event.IEventDispatcher.Delegate)
         */
        @Override
        public <L> boolean removeEventListener(Class<? extends IEvent<L>> type, Delegate<L> delegate) {
            return mDispatcher.removeEventListener(type, delegate);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#removeEventListener(java.lang.Object)
         */
        @Override
        public <L> boolean removeEventListener(L listener) {
            return mDispatcher.removeEventListener(listener);
        }

        /**
         * @see com.draratro.event.IEventDispatcher#removeEventListener(com.draratro.event.IEventDispatcher.Delegate)
         */
        @Override
        public <L> boolean removeEventListener(Delegate<L> delegate) {
            return mDispatcher.removeEventListener(delegate);
        }

        /**
         * Returns all listeners of this dispatcher.
         *
         * @return all listeners of this dispatcher
         */

        @Override
        public <L> HashMap<Class<? extends IEvent<?>>, ArrayList<?>> listeners() {
            return mDispatcher.listeners();
        }

        @Override
        public Object key() {
            return mKey;
        }

        @Override
        public BaseTask<Params, Progress, Result> key(Object key) {
            mKey = key;
            return this;
        }

        /**
         * No id is kept: id(String) ignores its argument and id() returns null.
         */
        @Override
        public String id() {
            return null;
        }

        @Override
        public BaseTask<Params, Progress, Result> id(String tag) {
            return this;
        }

        /**
         * Parameters passed to executeOnExecutor; subclasses override to supply them, and the
         * default passes null.
         */
        protected Params[] value() {
            return null;
        }

        /**
         * Runs the task on the serial executor.
         */
        @Override
        public Object execute() {
            return execute(SERIAL_EXECUTOR);
        }

        @Override
        public Object executeQuietly() {
            return execute();
        }

        /**
         * Runs the task on the given executor with the parameters from {@link #value()}.
         */
        public AsyncTask<Params, Progress, Result> execute(Executor exec) {
            return super.executeOnExecutor(exec, value());
        }

        @Override
        public Object executeImmediately() {
            // The immediate and ResponseHandler variants do nothing and return null, and their
            // quiet forms delegate to them.
            return null;
        }

        @Override
        public Object executeImmediatelyQuietly() {
            return executeImmediately();
        }

        @Override
        public <T> T execute(ResponseHandler<T> handler) {
            return null;
        }

        @Override
        public <T> T executeQuietly(ResponseHandler<T> handler) {
            return execute(handler);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean cancel() {
            // Listeners are removed before cancelling, so any event this task dispatches
            // afterwards reaches no one, including a pool's listener; TaskPool.cancel(Object)
            // releases the slot itself for this reason.
            removeAllListeners();
            return super.cancel(true);
        }

        /**
         * Subclasses should override this method instead of onPostExecute
         *
         * @see #onPostExecute(Object)
         */
        protected void doPostExecute(Result result) {
            // empty
        }

        /**
         * Runs after {@link #doInBackground}, then dispatches a "cancel" or
         * "complete" event.
         */
        @Override
        protected final void onPostExecute(Result result) {
            // doPostExecute runs before the event, so listeners are notified after the subclass
            // has handled the result. isCancelled() picks the type: cancel when cancelled,
            // complete otherwise.
            super.onPostExecute(result);
            doPostExecute(result);
            Task.Event event = new Task.Event(isCancelled() ? "cancel" : "complete", this);
            dispatchEvent(event);
        }

    }

    /**
     * Creates a separate pool on each call, independent of the shared instance.
     */
    public static final class Builder {
        public static TaskPool build(int num) {
            return new TaskPool(num);
        }
    }

    /**
     * Base for tasks that take no parameters and report no progress or result.
     */
    public abstract static class SimpleTask extends BaseTask<Void, Void, Void> {

    }

}
