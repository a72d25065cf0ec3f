/*
 * Runs a search session for one service, starting it with DEFAULT_ITEM_COUNT and 0 when executed.
 */
package app.css.search;

import android.content.Context;

import app.search.SearchEntry;
import app.search.SearchManager;

public class TvProgramAction extends SearchSession {

    public TvProgramAction(SearchEntry service) {
        super(service);
    }

    @Override
    public void execute(Context context, SearchManager manager) {
        start(context, manager, DEFAULT_ITEM_COUNT, 0);
    }
}
