/*
 * Holds one program cell: the program, its box on screen and derived display data such as
 * categories, start minute, row, reservation state and cached text lines. A clone gets its own
 * cloned program, while arrays such as textLines stay shared with the source.
 */
package app.epg.paint;

import com.draratro.txp.data.epg.ProgramCategoryType;
import com.draratro.txp.data.program.EpgProgram;
import com.draratro.txp.data.reservation.ReservationStatusType;

import java.util.Calendar;

public class ProgramItem implements Cloneable {
    public final static String UNMAPPED_PROGRAM_ID = "UNMAPPED_PROGRAM_ID";
    /**
     * One calendar is shared by all items and locked while in use, because Calendar is not
     * thread-safe.
     */
    public final static Calendar SHARED_CALENDAR = Calendar.getInstance();

    public boolean reserved = false;
    public ReservationStatusType reservationStatus = ReservationStatusType.NONE;
    public ProgramCategoryType category;
    public ProgramCategoryType subCategory;
    public EpgProgram program;
    public int startMinute;
    public int channelIndex;
    public String[] textLines;
    public String[] altTextLines;
    public int rowIndex;
    public float top;
    public float left;
    public float width;
    public float height;

    public ProgramItem(EpgProgram program, float top, float left, float width, float height) {
        this.program = program;
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
        this.category = program.getProgramCategoryType();
        this.subCategory = ProgramCategoryType.valueOf(program.getSubCategoryId());
        synchronized (SHARED_CALENDAR) {
            SHARED_CALENDAR.setTimeInMillis(this.program.getStartTime());
            // Only the minute within the hour is kept, in the default time zone; for example, a
            // start at 19:45 gives 45.
            this.startMinute = SHARED_CALENDAR.get(Calendar.MINUTE);
        }
    }

    @Override
    public ProgramItem clone() {
        try {
            ProgramItem clone = (ProgramItem) super.clone();
            clone.program = this.program.clone();
            return clone;
        } catch (CloneNotSupportedException ex) {
            throw new InternalError(ex.getMessage());
        }
    }

}
