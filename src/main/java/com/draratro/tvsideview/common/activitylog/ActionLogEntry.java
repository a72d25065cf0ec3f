/*
 * Holds an action log entry's name and id, which are fixed at construction through the nested
 * Builder, plus an extra string that can still be changed afterwards.
 */
package com.draratro.tvsideview.common.activitylog;

public class ActionLogEntry {

    /**
     * Builder fields are public and mutable, and build() copies their current values, so changing
     * a builder after build() leaves an entry already built unchanged.
     */
    public static class Builder {

        public String name;
        public String id;

        public Builder(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public static String getName(Builder builder) {
            return builder.name;
        }

        public static String getId(Builder builder) {
            return builder.id;
        }

        public ActionLogEntry build() {
            return new ActionLogEntry(this);
        }

    }

    public final String name;
    public final String id;
    /**
     * The constructor never sets extra, so it is null until setExtra is called.
     */
    public String extra;

    private ActionLogEntry (Builder builder) {
        name = Builder.getName(builder);
        id = Builder.getId(builder);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }

   public void setExtra(String extra) {
        this.extra = extra;
    }
}
