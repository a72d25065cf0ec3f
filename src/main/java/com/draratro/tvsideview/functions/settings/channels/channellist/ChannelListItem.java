/*
 * Holds one channel row's data and state (title, subtitle, check, mark, hidden flag, logo URLs)
 * and writes it onto a row view in bindView. Each bind looks up the row's widgets and skips any
 * the layout lacks, so one item can fill row layouts that have only some of the widgets. Check
 * changes go through the ChannelItemListener, which can refuse them, and touches on the drag
 * handle are reported to it. The static getChannelIndex derives a numeric index from an item's
 * signal type and subtitle.
 */
package com.draratro.tvsideview.functions.settings.channels.channellist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.ui.HandleImageView;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.squareup.picasso.Picasso;

import app.infrared.devices.ChannelNumbers;

import java.util.List;

public class ChannelListItem {

    private final Context context;
    private final String channelKey;
    private final String channelId;
    private String channelNumber;
    private boolean checked;
    private boolean marked;
    private String signalType;
    private String title;
    private String subtitle;
    private boolean hidden;
    private List<String> logoUrls;

    private final boolean removable;

    /**
     * Gets veto requests for check toggles and drag-start events; when null, no toggle is ever
     * accepted and drags are not reported.
     */
    private final ChannelItemListener listener;

    public ChannelListItem(Context context, String channelKey, String channelId, String channelNumber, boolean checked, String title, String subtitle,
                           String signalType, boolean removable, boolean marked, List<String> logoUrls, ChannelItemListener listener) {
        this.context = context;
        this.channelKey = channelKey;
        this.channelId = channelId;
        this.channelNumber = channelNumber;
        this.checked = checked;
        this.marked = marked;
        this.title = title;
        this.subtitle = subtitle;
        this.signalType = signalType;
        this.removable = removable;
        this.listener = listener;
        this.logoUrls = logoUrls;
        this.hidden = false;
    }

    public String getSignalType() {
        return signalType;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    /**
     * Delegates to Object, so equality is identity: two items with the same channelKey are still
     * unequal.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Only the first URL is used; an empty list gives an empty string, which bindView then loads
     * as null.
     */
    private String getLogoUrl() {
        return logoUrls.isEmpty() ? "" : logoUrls.get(0);
    }

    /**
     * Identity hash, consistent with the identity equals above.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isRemovable() {
        return removable;
    }

    public boolean isMarked() {
        return marked;
    }

    /**
     * Sets every state-dependent property (visibility, text, checked state, listeners) on each
     * call, because convertView may still carry another item's settings from its last bind.
     */
    public void bindView(View convertView) {
        RelativeLayout parentLayout = convertView.findViewById(R.id.channel_item_parent_layout);
        HandleImageView handle = convertView.findViewById(R.id.handle);
        ImageView logoImage = convertView.findViewById(R.id.channel_logo);
        TextView channelName = convertView.findViewById(R.id.channel_name);
        TextView channelNumber = convertView.findViewById(R.id.channel_number);
        View channelDetails = convertView.findViewById(R.id.channel_details);
        CheckBox checkbox = convertView.findViewById(R.id.checkbox);

        View departmentDot = convertView.findViewById(R.id.department_marker);
        if (departmentDot != null) {
            if (isMarked()) {
                departmentDot.setVisibility(View.VISIBLE);
            } else {
                departmentDot.setVisibility(View.GONE);
            }
        }

        if (channelName != null) {
            channelName.setText(getTitle());
            // The title also becomes the name view's accessibility description, so spoken feedback
            // follows renames made through setTitle.
            ChannelNameDescriptions.setChannelContentDescription(
                    convertView.getContext(), channelName, getTitle());
        }

        if (channelNumber != null) {
            // A null or empty subtitle hides the number view instead of showing blank text.
            if (TextUtils.isEmpty(getSubtitle())) {
                channelNumber.setVisibility(View.GONE);
            } else {
                channelNumber.setText(getSubtitle());
                channelNumber.setVisibility(View.VISIBLE);
            }
        }
        if (parentLayout != null) {
            if (this.hidden) {
                parentLayout.setVisibility(View.GONE);
            } else {
                parentLayout.setVisibility(View.VISIBLE);
            }
        }
        if (handle != null) {
            // Replaced on each bind so a reused view reports drags to this item's listener, not to
            // the previous item's.
            handle.setOnDispatchTouchListener(new HandleImageView.OnDispatchTouchListener() {
                @Override
                public void onDispatchTouch() {
                    if (listener != null) {
                        listener.onDragStart();
                    }
                }
            });
        }

        if (logoImage != null) {
            // Forced visible and reloaded on every bind so a reused view does not keep the
            // previous channel's logo.
            logoImage.setVisibility(View.VISIBLE);
            String logoUrl = getLogoUrl();
            // Picasso rejects an empty path string, so an empty URL is passed as null instead.
            Picasso.get().load(TextUtils.isEmpty(logoUrl) ? null : logoUrl).into(logoImage);
        }

        if (channelDetails != null) {
            // Hidden items show the details view, and the checkbox below is hidden; visible items
            // show the checkbox and not the details.
            if (this.hidden) {
                channelDetails.setVisibility(View.VISIBLE);
            } else {
                channelDetails.setVisibility(View.GONE);
            }
        }

        if (checkbox != null) {
            if (this.hidden) {
                checkbox.setVisibility(View.GONE);
            } else {
                checkbox.setVisibility(View.VISIBLE);
                if (isChecked()) {
                    checkbox.setChecked(true);
                    if (context != null) {
                        checkbox.setContentDescription(context.getString(R.string.channel_checkbox_unchecked));
                    }
                } else {
                    checkbox.setChecked(false);
                    if (context != null) {
                        checkbox.setContentDescription(context.getString(R.string.channel_checkbox_checked));
                    }
                }
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The CheckBox has already toggled itself on click; the stored value flips
                        // only if a listener exists and accepts the proposed state. Example:
                        // checked=false, onCheckChanging(true) returns false, so checked stays
                        // false and the next line sets the box back to unchecked.
                        if (listener != null && listener.onCheckChanging(!checked)) {
                            checked = !checked;
                        }
                        ((CheckBox) view).setChecked(checked);
                        if (context != null) {
                            view.setContentDescription(context.getString(checked ? R.string.channel_checkbox_unchecked : R.string.channel_checkbox_checked));
                        }
                    }
                });
            }
        }
    }

    /**
     * The setters change state only; the row shows the change at the next bindView.
     */
    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    /**
     * Maps the item's signal type to a BroadcastingType, then parses the subtitle, not the
     * channelNumber field, as a channel of that type. It returns null when the type is unknown or
     * parsing gives -1; otherwise it returns the parsed number as a decimal string.
     */
    public static String getChannelIndex(ChannelListItem itemChanged) {
        BroadcastingTypeManager.BroadcastingType broadcastingType =
                BroadcastingTypeManager.BroadcastingType.getSignal(itemChanged.getSignalType());
        if (broadcastingType == null) {
            return null;
        }
        int channelNumber = ChannelNumbers.parseChannel(itemChanged.getSubtitle(), broadcastingType);
        if (channelNumber == -1) {
            return null;
        }
        return String.valueOf(channelNumber);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * onCheckChanging gets the proposed new checked state and returns whether to accept it;
     * onDragStart fires on each touch dispatched by the handle.
     */
    public interface ChannelItemListener {
        boolean onCheckChanging(boolean checked);
        void onDragStart();
    }
}
