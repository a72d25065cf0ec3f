package com.draratro.txp.data.program;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Work queue of the program fetch pool: the task queued last is taken first, so the programs of
 * the page the user looks at now load before those of pages scrolled past.
 */
public class BlockingLifoQueue extends LinkedBlockingDeque<Runnable> {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean offer(Runnable runnable) {
        return offerFirst(runnable);
    }

    @Override
    public void put(Runnable runnable) throws InterruptedException {
        putFirst(runnable);
    }

    @Override
    public boolean add(Runnable runnable) {
        addFirst(runnable);
        return true;
    }
}
