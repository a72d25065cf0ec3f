/*
 * Holds an integer mount value, 0 by default, with a plain getter and setter and no XML rendering
 * of its own.
 */
package dlna.metadata;

public class Mount {
    public static final String ELEMENT_NAME = "mount";

    // フィールド
    public int mount = 0;

    // コンストラクタ
    public Mount() {}
    public Mount(int mount) {
        setMount(mount);
    }

    public int getMount() {
        return mount;
    }

    public void setMount(int mount) {
        this.mount = mount;
    }
}
