/*
 * Extends ItemListAdapter with two extra row types. Header items render as a category heading and
 * selected items as a label, each from its own layout with only the title filled in. All other
 * items fall through to the parent's full binding. Only ordinary items with a link are enabled, so
 * headers and labels can't be clicked.
 */
package ui.widgets;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class SectionListAdapter extends ItemListAdapter {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_LABEL = 1;
    public static final int TYPE_CATEGORY = 2;
    /**
     * Must match the number of TYPE_ constants, since getItemViewType returns values from 0 to
     * VIEW_TYPE_COUNT - 1.
     */
    public static final int VIEW_TYPE_COUNT = 3;

    public final int labelLayoutRes;
    public final int itemLayoutRes2;
    public final int categoryLayoutRes;
    public final LayoutInflater inflater2;

    public SectionListAdapter(Context context, List<ListItem> items) {
        super(context, items);
        inflater2 = LayoutInflater.from(context);
        categoryLayoutRes = R.layout.section_layout;
        itemLayoutRes2 = R.layout.item_layout;
        labelLayoutRes = R.layout.section_label_layout;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row, which is what makes
        // header and label rows non-clickable.
        return false;
    }

    public final boolean isActionable(int position) {
        ListItem item = getItem(position);
        return item.getLinkUrl() != null;
    }

    /**
     * Throws for any type other than the three TYPE_ values.
     */
    public View inflateView(int viewType, ViewGroup parent) {
        View view = null;
        switch (viewType) {
            case TYPE_ITEM:
                view = inflater2.inflate(itemLayoutRes2, parent, false);
                break;
            case TYPE_LABEL:
                view = inflater2.inflate(labelLayoutRes, parent, false);
                break;
            case TYPE_CATEGORY:
                view = inflater2.inflate(categoryLayoutRes, parent, false);
                break;
            default:
                throw new IllegalArgumentException("invalid type for newView: " + viewType);
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = getItem(position);
        // Header is tested first, so an item that is both a header and selected shows as a
        // category.
        if (item.isHeader()) {
            return TYPE_CATEGORY;
        }
        if (item.isSelected()) {
            return TYPE_LABEL;
        }
        return TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A fresh view is inflated on every call and convertView is not reused. For an ordinary
        // row, this new view is handed to the parent as its convertView, so the parent binds it
        // instead of inflating again.
        View view = inflateView(type, parent);
        switch (type) {
            case TYPE_CATEGORY: {
                View item = inflateView(TYPE_CATEGORY, parent);
                ListItem listItem = getItem(position);
                TextView categoryTitle = (TextView) item.findViewById(R.id.category_title);
                categoryTitle.setText(listItem.getTitle());
                // Tagged like ordinary rows, so click handlers can read the ListItem from any row.
                item.setTag(listItem);
                return item;
            }
            case TYPE_LABEL: {
                View item = inflateView(TYPE_LABEL, parent);
                ListItem listItem = getItem(position);
                TextView labelTitle = (TextView) item.findViewById(R.id.label_title);
                labelTitle.setText(listItem.getTitle());
                item.setTag(listItem);
                return item;
            }
            default:
                return super.getView(position, view, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM && isActionable(position);
    }
}
