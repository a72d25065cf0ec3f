package com.draratro.tvsideview.common.dial;

/**
 * Status of one DIAL application, parsed from a "service" document by DialExClient.parseAppStatus.
 */
public class AppStatus {
    /**
     * Application status.
     */
    public static enum State {
        notstarted, starting, running, stopped;

        /**
         * Returns all enum values for this enumeration type.
         *
         * @return array of all State constants
         */
        public static State[] allValues() {
            return new State[] {notstarted, starting, running, stopped};
        }
    }

    public String name = null;
    /**
     * Stays null when the reported state text matches no State constant.
     */
    public State state = null;
    /**
     * Defaults to false, so a status whose document lacks the attribute never reports the
     * application as stoppable.
     */
    public Boolean allowStop = Boolean.FALSE;

    /*
     * Returns the application name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the application state. The state may be null.
     *
     * @return application state
     */
    public State getState() {
        return state;
    }

    /**
     * Returns whether the application can be stopped or not.
     *
     * @return true if the application can be stopped, false if it cannot
     */
    public Boolean getAllowStop() {
        return allowStop;
    }

    /**
     * Sets whether the application can be stopped or not.
     *
     * @param allow true if the application can be stopped, false if it cannot
     */
    public void setAllowStop(Boolean allow) {
        allowStop = allow;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(State state) {
        this.state = state;
    }
}
