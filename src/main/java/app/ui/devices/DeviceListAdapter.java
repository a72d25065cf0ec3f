/*
 * Feeds a list of AppInfo entries to an Android list view, inflating one row per entry with its
 * name and an icon. Each row starts with a placeholder drawable. It then asks the shared
 * ImageLoader for the icon URL and swaps in the bitmap only if the row has not been recycled for
 * another entry in the meantime. updateDevices replaces the list with a copy that leaves out
 * hidden entries, then refreshes the view.
 */
package app.ui.devices;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.image.ImageLoader;
import app.image.PicassoCacheHolder;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.dial.AppInfo;
import com.draratro.tvsideview.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    public final LayoutInflater inflater;

    public final int layoutResId;

    public final ImageLoader imageLoader;

    public final int iconSize;

    public List<AppInfo> devices;



    public DeviceListAdapter(Context context, List<AppInfo> devices, int layoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.devices = devices;
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        this.imageLoader = PicassoCacheHolder.getInstance((FragmentActivity) context);
        this.iconSize = BitmapUtils.dpToPx(context.getResources().getDimension(R.dimen.usemote_appinfo_button_image_size_width), context);
    }


    /**
     * Returns a new list holding only the entries whose isHidden is false, in their original
     * order. A null input gives null, and the input list is left unchanged.
     */
    public final List<AppInfo> filterHidden(List<AppInfo> applications) {
        if (applications == null) {
            return null;
        }
        List<AppInfo> applications2 = new ArrayList();
        for (AppInfo application : applications) {
            if (!application.isHidden()) {
                applications2.add(application);
            }
        }
        return applications2;
    }


    /**
     * Only this path filters out hidden entries; the list given to the constructor is kept as
     * passed.
     */
    public void updateDevices(List<AppInfo> devices) {
        this.devices = filterHidden(devices);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if (devices == null)
            return 0;
        return devices.size();
    }


    @Override
    public Object getItem(int position) {
        if (devices == null)
            return null;
        return devices.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The row position itself serves as the id, so an entry's id changes when the list is
        // replaced.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.action_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.action_button_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppInfo device = devices.get(position);
        holder.title.setText(device.getName());

        holder.icon.setImageResource(R.drawable.ic_sample_265);
        // Records which URL this holder is waiting for. A later getView on the same recycled view
        // overwrites it, and the callback's key check then detects the change.
        String key = holder.iconKey = device.getIconUrl();
        ViewHolder id = holder;
        // Only apply the bitmap if the recycled view still shows the same icon
        imageLoader.loadWithCallback(device.getIconUrl(), holder.icon, new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                if (key.equals(id.iconKey) && bitmap != null) {
                    id.icon.setImageBitmap(bitmap);
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {

        public TextView title;

        public ImageView icon;

        public String iconKey;

        public ViewHolder() {
        }
    }
}
