package toppicks;

import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.sel.espresso.util.TopPicksUtil;

/**
 * Chooses the tile shape of a top picks service row. TopPicksItem reads the value as its aspect
 * type: 1 is a 4:3 card, 3 a square one, anything else 16:9.
 */
public final class ServiceCategoryUtil {

    public static final int CATEGORY_WEB = 1;
    public static final int CATEGORY_VIDEO = 2;

    /** The column limit of a category whose row shows every trend it has. */
    public static final int NO_COLUMN_LIMIT = -1;

    private ServiceCategoryUtil() {
    }

    /**
     * Web services show 4:3 page captures; program and video services (and a row with no service)
     * show 16:9 thumbnails.
     */
    public static int getCategoryIdOf(Service service) {
        if (TopPicksUtil.isWebCategory(service)) {
            return CATEGORY_WEB;
        }
        return CATEGORY_VIDEO;
    }

    /**
     * The most columns a category row shows. No top picks category caps its row, so every row
     * shows all its trends (up to the tab's own maximum).
     */
    public static int getColumnLimit(String categoryName) {
        return NO_COLUMN_LIMIT;
    }
}
