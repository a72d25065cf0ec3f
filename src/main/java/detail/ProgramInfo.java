/*
 * Holds the program data that DetailNavigator.showRecordingReminderDetail copies into the detail
 * Bundle; only programId is fixed at construction, and the other fields are set afterwards.
 */
package detail;

import java.util.List;

public class ProgramInfo {

    public final String programId;

    public String title;

    public String subtitle;

    public String networkName;

    public String imageUrl;

    public String genreId;

    public long firstAiredStart;

    public long firstAiredEnd;

    public String description;

    public List<String> contributors;

    public ProgramInfo(String programId) {
        this.programId = programId;
    }
}
