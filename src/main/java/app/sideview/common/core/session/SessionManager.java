package app.sideview.common.core.session;

/**
 * The session of the signed-in user with the vendor's services, for this process.
 */
public class SessionManager {
    private static final SessionManager sInstance = new SessionManager();

    private String session;

    public static SessionManager getInstance() {
        return sInstance;
    }

    public synchronized String getSession() {
        return session;
    }

    public synchronized void setSession(String session) {
        this.session = session;
    }

    public synchronized void clear() {
        session = null;
    }
}
