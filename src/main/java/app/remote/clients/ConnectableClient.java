/*
 * Start/stop contract; each implementation returns false from start when it cannot attach.
 */
package app.remote.clients;

public interface ConnectableClient {
    boolean start();

    void stop();
}
