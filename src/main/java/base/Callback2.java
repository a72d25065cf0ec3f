package base;

/**
 * Base of the Scalar API result callbacks: besides its result method, each callback hears the
 * status of a call that did not succeed.
 */
public interface Callback2 {

    /**
     * @param status the status code (com.draratro.mexi.webapi.Status)
     * @param message a description of the status
     */
    void handleStatus(int status, String message);
}
