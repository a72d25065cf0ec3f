/*
 * Carries one result value on top of CountdownSync with its single count. setValue stores the
 * value and succeeds, while finish clears the value and records an error.
 */
package com.draratro.tvsideview.common.scalar;

public class ValueSync<T> extends CountdownSync
{
    public T value;

    @Override
    public synchronized void finish(final int errorCode)
    {
        if ( isDone() ) {
            return;
        }
        value = null;
        super.finish( errorCode );
    }

    /**
     * Throws IllegalStateException until the sync is done, and returns null after a failing
     * finish.
     */
    public T getValue()
    {
        if ( !isDone() ) {
            throw new IllegalStateException();
        }
        return value;
    }

    public synchronized void setValue(final T value)
    {
        if ( isDone() ) {
            return;
        }
        this.value = value;
        countDown();
    }
}
