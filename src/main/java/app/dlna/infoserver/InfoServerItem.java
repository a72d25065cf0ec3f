package app.dlna.infoserver;

/**
 * One input of an info server: the name it lists and its position in the list, which is the index
 * sent back when the input is chosen (-1 for the fixed default inputs).
 */
public class InfoServerItem {

    private final String name;
    private final int index;

    public InfoServerItem(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
