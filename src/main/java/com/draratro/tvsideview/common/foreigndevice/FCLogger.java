/*
 * Logs each message through Logger at the chosen level and also records it, with its tag and
 * capture time, in a static in-memory history. The history grows until clear is called. print
 * dumps the history at error level with HH:mm:ss timestamps. The history list and the
 * observable-tag set are created lazily on first use and shared by every caller. The level methods
 * never consult the tag set.
 */
package com.draratro.tvsideview.common.foreigndevice;

import android.annotation.SuppressLint;

import com.draratro.tvsideview.common.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FCLogger {
    public static final String TAG = FCLogger.class.getSimpleName();

    /**
     * One history entry holding the tag, the time the message was recorded and the message body;
     * the log level is not kept.
     */
    private static class FCLogMsg {
        public String tag;
        public Date date;
        public String body;

        public FCLogMsg(String tag, Date date, String body) {
            super();
            this.tag = tag;
            this.date = date;
            this.body = body;
        }
    }

    /**
     * Registered tag names, null until the first addObserable call; isObserable treats a null set
     * as empty and returns false.
     */
    private static Set<String> Obserables;

    static public void addObserable(String obsTag) {
        if (Obserables == null) Obserables = new HashSet<String>();
        if (!Obserables.contains(obsTag)) {
            Obserables.add(obsTag);
        }
    }

    static public boolean isObserable(String tag) {
        if (Obserables != null) return Obserables.contains(tag);
        return false;
    }

    /**
     * Entries in insertion order, null until the first addLog call.
     */
    static private List<FCLogMsg> logs;

    static private void initIfNeeded() {
        if (logs == null) {
            logs = new ArrayList<FCLogMsg>();
        }
    }

    static public void e(String tag, String msg) {
        Logger.e(tag, msg);
        addLog(tag, msg);
    }

    static public void w(String tag, String msg) {
        Logger.w(tag, msg);
        addLog(tag, msg);
    }

    static public void i(String tag, String msg) {
        Logger.i(tag, msg);
        addLog(tag, msg);
    }

    static public void d(String tag, String msg) {
        Logger.d(tag, msg);
        addLog(tag, msg);
    }

    static public void v(String tag, String msg) {
        Logger.v(tag, msg);
        addLog(tag, msg);
    }

    static public void addLog(String tag, String msg) {
        initIfNeeded();
        // The timestamp is taken when the message is recorded, not when print runs.
        FCLogMsg fcMsg = new FCLogMsg(tag, Calendar.getInstance().getTime(), msg);
        logs.add(fcMsg);
    }

    static public void clear() {
        if (logs != null) logs.clear();
    }

    static public void print() {
        // The header is written even when the history is empty or was never created.
        Logger.e(TAG, "--------------- Foreign Device Connection History ---------------");
        if (logs == null) return;
        for (FCLogMsg msg : logs) {
            // Every entry is written at error level whatever its original level, under its own
            // tag; for example, a message "connected" recorded at 14:05:09 prints as "[14:05:09]
            // connected".
            Logger.e(msg.tag, "[" + format(msg.date) + "] " + msg.body);
        }
    }

    @SuppressLint("SimpleDateFormat")
    static private String format(Date date) {
        // A new formatter is built on each call. The pattern uses a 24-hour clock with no date, so
        // entries from different days print alike.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(date);
    }

}
