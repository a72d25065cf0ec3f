/*
 * Base for requests answered from the local content provider. It builds a CursorLoader from the
 * subclass's contentUri, projection, selection, selection arguments and sort order, each computed
 * from the same loader Bundle, and abort maps to the loader request's cancel.
 */
package com.draratro.sel.espresso.io.epg;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.draratro.provider.LoaderRequest;

public abstract class EpgHelper$DbRequest extends LoaderRequest<Cursor> implements EpgHelper$Request {

    @Override
    public void abort() {
        cancel();
    }

    @Override
    protected Loader<Cursor> doCreateLoader(int id, Bundle args) {
        CursorLoader loader = new CursorLoader(
                context().getAppContext(),
                contentUri(args),
                projection(args),
                selection(args),
                selectionArgs(args),
                sortOrder(args));
        return loader;
    }

}
