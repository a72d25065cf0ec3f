/*
 * Defines the actions that CSX apps share as subclasses of ActionLog.Action, each giving a fixed
 * action type id through getActionTypeId and declaring restrictions that name its fields through a
 * key enum. The logger looks up the log group by that id, so an action whose id is missing from
 * the configuration's actionTypeToLogGroup map is dropped. The setters store values through
 * setObject and return the action itself, so calls can be chained.
 */
package com.draratro.csx.bda.actionlog.format;

/**
 * The actions every CSX app can send, with the action type ids of the CSX action log format.
 */
public final class CSXActionLog {

    /**
     * Private so the class only groups the action classes and is never instantiated.
     */
    private CSXActionLog() {
    }

    /** The app was started. */
    public static class Launch extends ActionLog.Action<Launch> {
        /**
         * Launch and ScreenView declare no restrictions and have no setters, so they carry no
         * fields of their own.
         */
        private static final int ACTION_TYPE_ID = 0x002B;

        public Launch() {
            super(new CSXActionLogField.Restriction[0]);
        }

        @Override
        public int getActionTypeId() {
            return ACTION_TYPE_ID;
        }
    }

    /** The app was ended; duration is the time it ran. */
    public static class Terminate extends ActionLog.Action<Terminate> {
        private static final int ACTION_TYPE_ID = 0x03F3;

        private static final String KEY_DURATION = "duration";

        /**
         * The restriction names its field through TerminateKey.duration, whose keyName is the same
         * "duration" text that setDuration stores under.
         */
        private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
                new CSXActionLogField.RestrictionLong(TerminateKey.duration, true, 0, Long.MAX_VALUE) };

        public Terminate() {
            super(RESTRICTIONS);
        }

        @Override
        public int getActionTypeId() {
            return ACTION_TYPE_ID;
        }

        public Terminate setDuration(Long duration) {
            // Stores under the string key, which must stay equal to TerminateKey.duration's
            // keyName for the restriction to match this value.
            return setObject(KEY_DURATION, duration);
        }

        private enum TerminateKey implements CSXActionLogField.Key {
            duration {
                @Override
                public String keyName() {
                    return KEY_DURATION;
                }
            }
        }
    }

    /** A screen was shown. */
    public static class ScreenView extends ActionLog.Action<ScreenView> {
        private static final int ACTION_TYPE_ID = 0x03ED;

        public ScreenView() {
            super(new CSXActionLogField.Restriction[0]);
        }

        @Override
        public int getActionTypeId() {
            return ACTION_TYPE_ID;
        }
    }

    /** An exception occurred in the app. */
    public static class ExceptionInfo extends ActionLog.Action<ExceptionInfo> {
        private static final int ACTION_TYPE_ID = 0x0009;

        /**
         * Each restriction names its field through ExceptionInfoKey, whose keyName is the
         * constant's own name, so the field keys are "fatal", "exception" and so on; renaming a
         * constant renames that field.
         */
        private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
                new CSXActionLogField.RestrictionBoolean(ExceptionInfoKey.fatal, true),
                new CSXActionLogField.RestrictionString(ExceptionInfoKey.exception, true, null, 1, 256),
                new CSXActionLogField.RestrictionString(ExceptionInfoKey.fileName, false, null, 1, 256),
                new CSXActionLogField.RestrictionInteger(ExceptionInfoKey.lineNumber, false, Integer.MIN_VALUE, Integer.MAX_VALUE),
                new CSXActionLogField.RestrictionString(ExceptionInfoKey.thread, false, null, 1, 256),
                new CSXActionLogField.RestrictionString(ExceptionInfoKey.stackTrace, false, null, 1, Integer.MAX_VALUE),
                new CSXActionLogField.RestrictionString(ExceptionInfoKey.description, false, null, 1, Integer.MAX_VALUE) };

        public ExceptionInfo() {
            super(RESTRICTIONS);
        }

        @Override
        public int getActionTypeId() {
            return ACTION_TYPE_ID;
        }

        public ExceptionInfo setFatal(Boolean fatal) {
            return setObject(ExceptionInfoKey.fatal, fatal);
        }

        public ExceptionInfo setException(String exception) {
            return setObject(ExceptionInfoKey.exception, exception);
        }

        public ExceptionInfo setFileName(String fileName) {
            return setObject(ExceptionInfoKey.fileName, fileName);
        }

        public ExceptionInfo setLineNumber(Integer lineNumber) {
            return setObject(ExceptionInfoKey.lineNumber, lineNumber);
        }

        public ExceptionInfo setThread(String thread) {
            return setObject(ExceptionInfoKey.thread, thread);
        }

        public ExceptionInfo setStackTrace(String stackTrace) {
            return setObject(ExceptionInfoKey.stackTrace, stackTrace);
        }

        public ExceptionInfo setDescription(String description) {
            return setObject(ExceptionInfoKey.description, description);
        }

        /**
         * Public, unlike TerminateKey, and passed itself to setObject by the setters above instead
         * of a string key.
         */
        public enum ExceptionInfoKey implements CSXActionLogField.Key {
            fatal, exception, fileName, lineNumber, thread, stackTrace, description;

            @Override
            public String keyName() {
                return name();
            }
        }
    }
}
