/*
 * Builds the three integer arguments of a FetchLatestSrm request. Every field starts at a default,
 * and the setters may change them before the base class asks for getArgumentPart.
 */
package jp.co.prirolix.ka.kds;

import java.util.Locale;

public class FetchSrmRequest extends KdsRequest {

    private static final String KDS_SRMFETCH_ARG_FORMAT =
            "  <type i:type=\"d:integer\">%d</type>\n"
            + "  <currentVersion i:type=\"d:integer\">%d</currentVersion>\n"
            + "  <generation i:type=\"d:integer\">%d</generation>\n";

    private static final int DEFAULT_TYPE = 1;

    /**
     * The defaults are 1 for type and -1 for the other two fields. An untouched request therefore
     * formats as type 1, currentVersion -1, generation -1.
     */
    private static final int DEFAULT_CURRENT_VERSION = -1;

    private static final int DEFAULT_GENERATION = -1;

    private int type = DEFAULT_TYPE;

    private int currentVersion = DEFAULT_CURRENT_VERSION;

    private int generation = DEFAULT_GENERATION;

    public FetchSrmRequest() {
        super("FetchLatestSrm");
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCurrentVersion() {
        return this.currentVersion ;
    }

    public void setCurrentVersion(int version) {
        this.currentVersion = version;
    }

    public int getGeneration() {
        return this.generation;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    @Override
    protected String getArgumentPart() {
        // Locale.US fixes the %d digits and the minus sign whatever the device locale is.
        return String.format(Locale.US, KDS_SRMFETCH_ARG_FORMAT,
                this.type, this.currentVersion, this.generation);
    }
}
