/*
 * Holds one summary string, null by default, plus its key constant; the class renders no XML
 * itself.
 */
package dlna.metadata;

public class Summary {
    public static final String SUMMARY_KEY = "summary";
    public String summary = null;

    public Summary() {
    }

    public Summary(String summary) {
        setSummary(summary);
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
