/*
 * BaseAdapter over a list of BaseResultItem cards, where each card names its own layout resource
 * and binds itself into a row view. Adds, inserts, removals and clearing lock on the list
 * instance. Null entries are allowed: they come back as the passed convertView unchanged and count
 * as disabled.
 */
package app.css.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * {@link BaseResultItem} を検索結果として管理するためのAdapter。
 */
public class SearchResultAdapter extends BaseAdapter {
    public static final String LOG_TAG = "h";
    public final LayoutInflater inflater;
    /**
     * Holds the list instance the caller passed, which is also the object the mutators lock on.
     */
    public List<BaseResultItem> items;

    public SearchResultAdapter(final Context context, final List<BaseResultItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void addItem(final BaseResultItem item) {
        synchronized (items) {
            items.add(item);
        }
    }

    public void clearItems() {
        // release() is called on each non-null card before the entries are dropped.
        for (BaseResultItem item : items) {
            if (item != null) {
                item.release();
            }
        }

        synchronized (items) {
            items.clear();
        }
    }

    public BaseResultItem getItem(final int position) {
        return items.get(position);
    }

    public void insertItem(final BaseResultItem item, final int position) {
        synchronized (items) {
            items.add(position, item);
        }
    }

    public void removeItemAt(final int index) {
        synchronized (items) {
            items.remove(index);
        }
    }

    public void removeItem(final BaseResultItem item) {
        synchronized (items) {
            items.remove(item);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isEnabled(final int position) {
        final BaseResultItem item = getItem(position);
        // A null entry, which getView and clicks skip, is not enabled.
        return item != null && item.isAvailable();
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the ID, so a row's ID changes whenever an item is inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final BaseResultItem resultItem = items.get(position);
        // A null entry returns convertView unchanged, and that view may itself be null.
        if (resultItem == null) {
            return convertView;
        }

        View returnView = convertView;
        // Only a new row is inflated from the card's view type. A recycled convertView is rebound
        // without any check of its layout.
        if (returnView == null) {
            final int resId = resultItem.getViewType();
            returnView = inflater.inflate(resId, parent, false);
        }

        resultItem.bind(returnView, position);
        return returnView;
    }
}
