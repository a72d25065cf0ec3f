package com.draratro.epg;

import java.io.IOException;

/**
 * One request to the EPG service. execute() runs it on the calling thread and blocks; abort()
 * may be called from another thread to cut the connection.
 */
public interface Epg$Request<T> {

    T execute() throws IOException;

    void abort();
}
