/*
 * Interface whose implementations return the header, footer and link strings placed around
 * elements, keys and values.
 */
package com.draratro.scalar.lib.log.logcollector;

public interface ObjectFormat {
    public String getElementLink ();

    public String getHeader ();

    public String getFooter ();

    public String getKeyHeader ();

    public String getKeyFooter ();

    public String getKeyValueLink ();

    public String getValueHeader ();

    public String getValueFooter ();
}
