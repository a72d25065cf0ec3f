/*
 * Converts an array of SI events into ARIB program entries, each carrying the event id, the title
 * and the start and end dates.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.entity.tv.SiEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MetaGetAribProgram {
    public List<AribProgram> programs = new ArrayList<>();

    public class AribProgram {
        public int eventId;
        public String title;
        public String startTime;
        public String endTime;
        public Date startTimeDate;
        public Date endTimeDate;
    }

    public static class Converter {

        /**
         * A null events array gives null, not an empty wrapper, so callers must check the result.
         */
        public static MetaGetAribProgram from(final Array<SiEvent> events) {
            final MetaGetAribProgram metaGetAribProgram = new MetaGetAribProgram();
            if (events == null) {
                return null;
            }
            for (final SiEvent event : events.items) {
                final AribProgram program = metaGetAribProgram.new AribProgram();
                program.eventId = event.eventId;
                program.title = event.name;

                // Only the Date fields are set. The startTime and endTime strings stay null.
                program.startTimeDate = event.start;
                program.endTimeDate = event.end;

                metaGetAribProgram.programs.add(program);
            }
            return metaGetAribProgram;
        }
    }
}
