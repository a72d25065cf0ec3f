/*
 * Names the resume-point table and its three columns, used by TransferredContentDatabase to create
 * the table and by TransferredContentDao to query it.
 */
package download.storage;

/**
 Transferred content column definition.
 */
public class TransferredContentColumns {

    public static final String TABLE_NAME = "transferred_content";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_STORAGE_INDEX = "storage_index";

    public static final String COLUMN_RESUME_POINT = "resume_point";

    public static final String[] ALL_COLUMNS = {
        COLUMN_ID,
        COLUMN_STORAGE_INDEX,
        COLUMN_RESUME_POINT
    };
}
