/*
 * Host name from which the channel URL and the fetcher's base URL are built.
 */
package app.metaapi;

public class ApiHost {
    public static final String HOST = "api.metadata.example";
}
