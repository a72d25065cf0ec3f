package app.content2;

/**
 * Where a transferred (locally held) recording lives: its storage index, the content id it was
 * transferred under, its file name, and whether it was transferred by the vendor's own transfer,
 * whose items are registered in the protected video database instead of being plain files.
 */
public class ContentInfo2 {

    private final int storageIndex;
    private final int contentId;
    private final String fileName;
    private final boolean transferredBySony;

    public ContentInfo2(int storageIndex, int contentId, String fileName, boolean transferredBySony) {
        this.storageIndex = storageIndex;
        this.contentId = contentId;
        this.fileName = fileName;
        this.transferredBySony = transferredBySony;
    }

    public int getStorageIndex() {
        return storageIndex;
    }

    public int getContentId() {
        return contentId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * False for items of the vendor's own transfer: their path is looked up in the protected
     * video database by storage index and content id.
     */
    public boolean isStoredAsFile() {
        return !transferredBySony;
    }
}
