/*
 * Holds one integer edit count, zero by default, plus the key constant for it; the class renders
 * no XML itself.
 */
package dlna.metadata;

public class EditCount {
    public static final String EDIT_COUNT_KEY = "editCount";
    public int editCount = 0;

    public EditCount() {
    }

    public EditCount(int editCount) {
        this.editCount = editCount;
    }

    public int getEditCount() {
        return this.editCount;
    }

    public void setEditCount(int editCount) {
        this.editCount = editCount;
    }
}
