package dlna.metadata;

/**
 * Plain holder for an int size; this class does no XML output.
 */
public class Size2 {
    public static final String SIZE_KEY = "size";
    public int size = 0;

    public Size2() {
    }

    public Size2(int i) {
        setSize(i);
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int i) {
        this.size = i;
    }
}
