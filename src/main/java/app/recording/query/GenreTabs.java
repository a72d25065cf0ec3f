/*
 * Converts between genre numbers, GenreTab values and localized labels. toGenreTab remaps a genre
 * code through ScalarErrorCodes before the GenreTab lookup. getGenreLabel resolves a type's string
 * resource, and getGenreType maps a label back to its type.
 */
package app.recording.query;

import android.content.Context;

import com.draratro.tvsideview.common.recording.GenreTab;
import com.draratro.tvsideview.common.scalar.ScalarErrorCodes;

public class GenreTabs {

    public static GenreTab toGenreTab(Integer genre) {
        int code = ScalarErrorCodes.toMappedCode(genre);
        return GenreTab.valueOf(code);
    }

    public static String getGenreLabel(Context context, int genreType) {
        return context.getString(GenreTab.valueOf(genreType).getStringId());
    }

    public static int getGenreType(Context context, String genre) {
        return GenreTab.valueOf(context, genre).getType();
    }
}
