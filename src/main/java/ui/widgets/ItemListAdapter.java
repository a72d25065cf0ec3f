/*
 * Binds a list of ListItem models to row views for a ListView-style list. Each row is inflated
 * from one layout resource or reused, tagged with its ListItem, and then filled in: image, title,
 * subtitle with optional icon, badge, checkbox and, when enabled, a highlight background. Rows are
 * clickable only when their item has a link URL. The context must be a FragmentActivity because
 * the image loader is obtained from it.
 */
package ui.widgets;

import com.draratro.tvsideview.R;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.image.ImageLoader;
import app.image.PicassoCacheHolder;

public class ItemListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so positions index straight into the caller's list.
     */
    public final List<ListItem> items;
    public final LayoutInflater inflater;
    public final int itemLayoutRes;
    public final ImageLoader imageLoader;
    /**
     * When false, row backgrounds are left as the layout defines them.
     */
    public final boolean showBackground;
    public final Context context;

    public ItemListAdapter(Context context, List<ListItem> items, final int itemLayoutRes, boolean showBackground) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.itemLayoutRes = itemLayoutRes;
        // The cast throws ClassCastException for any Context that is not a FragmentActivity.
        imageLoader = PicassoCacheHolder.getInstance((FragmentActivity) context);
        this.showBackground = showBackground;
        this.context = context;
    }

    public ItemListAdapter(Context context, List<ListItem> items) {
        this(context, items, R.layout.item_layout, false);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem listItem = items.get(position);
        if (listItem == null) {
            // A null entry returns the recycled view unchanged, without rebinding it.
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutRes, parent, false);
        }
        // The row and its children follow the item's disabled flag, so state-based drawables and
        // colors can reflect it.
        convertView.setTag(listItem);
        convertView.setEnabled(!listItem.isDisabled());
        View imageLayout = convertView.findViewById(R.id.image_layout);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        // The image view is optional in the layout. When present, a URI wins over a resource id,
        // and with neither the whole image area is hidden. imageLayout is assumed to exist
        // whenever the image view does.
        if (imageView != null) {
            if (!TextUtils.isEmpty(listItem.getImageUri())) {
                imageLayout.setVisibility(View.VISIBLE);
                Uri imageUri = Uri.parse(listItem.getImageUri());
                // android.resource URIs are set directly on the view; any other scheme goes
                // through the image loader.
                if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(imageUri.getScheme())) {
                    imageView.setImageURI(imageUri);
                } else {
                    imageLoader.load2(imageUri.toString(), imageView);
                }
            } else if (listItem.getImageRes() != ListItem.NO_RESOURCE) {
                imageLayout.setVisibility(View.VISIBLE);
                imageView.setImageResource(listItem.getImageRes());
            } else {
                imageLayout.setVisibility(View.GONE);
            }
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        titleView.setEnabled(!listItem.isDisabled());
        titleView.setText(listItem.getTitle());
        TextView infoView = (TextView) convertView.findViewById(R.id.info);
        infoView.setEnabled(!listItem.isDisabled());
        String info = listItem.getSubtitle();
        // A null or empty subtitle hides the info line. Otherwise the optional left icon is set or
        // cleared, so a recycled row does not keep an old icon.
        if (!TextUtils.isEmpty(info)) {
            infoView.setText(info);
            infoView.setVisibility(View.VISIBLE);
            int drawable = listItem.getTextIconRes();
            if (drawable != ListItem.NO_RESOURCE) {
                // The padding value is in pixels.
                infoView.setCompoundDrawablePadding(5);
                infoView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            } else {
                infoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            infoView.setVisibility(View.GONE);
        }
        ImageView badgeView = (ImageView) convertView.findViewById(R.id.badge);
        if (badgeView != null) {
            badgeView.setEnabled(!listItem.isDisabled());
            if (listItem.isBadgeVisible()) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
        // The title, info and checkbox views must exist in the layout; only the image and the
        // badge may be missing.
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
        checkBox.setEnabled(!listItem.isDisabled());

        if (listItem.isCheckboxVisible()) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(listItem.isChecked());
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // Highlighted rows get a solid color and others get the item selector, which also resets a
        // recycled row that was highlighted before.
        if (showBackground) {
            if (listItem.isHighlighted() && context != null && context.getResources() != null) {
                convertView.setBackgroundColor(this.context.getResources().getColor(R.color.base_green,null));
            } else {
                convertView.setBackgroundResource(R.drawable.item_selector);
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        ListItem item = items.get(position);
        // Items built by ListItemXmlParser always have a non-null link (an empty string when
        // absent), so they are all enabled here.
        return (item.getLinkUrl() != null);
    }

}
