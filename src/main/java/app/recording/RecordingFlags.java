/*
 * Value holder for five boolean flags and a text label. The fields are public and mutable, and
 * each getter returns its field directly.
 */
package app.recording;

public class RecordingFlags {
    public boolean firstFlag;
    public boolean secondFlag;
    public boolean thirdFlag;
    public boolean fourthFlag;
    public boolean fifthFlag;
    public String label;

    public RecordingFlags(boolean firstFlag, boolean secondFlag, boolean thirdFlag,
                          boolean fourthFlag, boolean fifthFlag, String label) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
        this.fourthFlag = fourthFlag;
        this.fifthFlag = fifthFlag;
        this.label = label;
    }

    /**
     * Returns a new instance holding the same five booleans and the same label reference, so later
     * field changes on either object do not affect the other.
     */
    public RecordingFlags copy() {
        return new RecordingFlags(firstFlag, secondFlag, thirdFlag, fourthFlag, fifthFlag, label);
    }

    public String getLabel() {
        return label;
    }

    public boolean isFifthFlag() {
        return fifthFlag;
    }

    public boolean isSecondFlag() {
        return secondFlag;
    }

    public boolean isFirstFlag() {
        return firstFlag;
    }

    public boolean isThirdFlag() {
        return thirdFlag;
    }

    public boolean isFourthFlag() {
        return fourthFlag;
    }
}
