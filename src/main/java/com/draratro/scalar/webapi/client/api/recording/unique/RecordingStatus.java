/*
 * Holds a status and id pair with final fields, built through a fluent Builder whose fields
 * default to empty strings. copy seeds a builder from an existing instance so a field can be
 * changed and the object rebuilt.
 */
package com.draratro.scalar.webapi.client.api.recording.unique;

public class RecordingStatus {
    /**
     * Recording status.
     */
    final public String status;

    /**
     * Identifier of the recording status.
     */
    final public String id;

    public RecordingStatus(Builder builder) {
        status = builder.status;
        id = builder.id;
    }

    /**
     * A builder class for {@link RecordingStatus}.
     */
    public static class Builder {
        String status = "";
        String id = "";

        public Builder setStatus(String status) {
            this.status = status;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public RecordingStatus build() {
            return new RecordingStatus(this);
        }

        /**
         * Overwrites both fields, so calling copy after any setter discards those settings.
         */
        public Builder copy(RecordingStatus base) {
            status = base.status;
            id = base.id;
            return this;
        }
    }
}
