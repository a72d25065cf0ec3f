/*
 * Holds one integer size, zero by default, plus its key constant; the class renders no XML itself.
 */
package dlna.metadata;

public class Size2 {
    public static final String SIZE_KEY = "size";
    public int size = 0;

    public Size2() {
    }

    public Size2(int size) {
        setSize(size);
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
