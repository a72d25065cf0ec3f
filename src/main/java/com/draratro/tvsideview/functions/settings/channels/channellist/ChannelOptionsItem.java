package com.draratro.tvsideview.functions.settings.channels.channellist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.ui.HandleImageView;
import com.squareup.picasso.Picasso;

import app.infrared.devices.ChannelNumbers;

import java.util.List;

/**
 * Row model of the channel settings list: one stored EPG channel with its editable favorite
 * state, display name and channel number. bindView copies the state onto a recycled row; each
 * view lookup is null-checked, so rows without some of the views still bind.
 */
public class ChannelOptionsItem {

    /**
     * onFavoriteChanged gets the proposed state; returning true lets the item adopt it.
     * onSortStart is called when the drag handle of the row is touched.
     */
    public interface OnItemActionListener {
        boolean onFavoriteChanged(boolean isChecked);

        void onSortStart();
    }

    private final Context context;
    private String uri;
    private final String signal;
    private String channelId;
    private boolean favorite;
    private String displayName;
    private String channelNum;
    private final String broadcastingType;
    private final boolean isTablet;
    private final boolean hasPlayreadyLicense;
    private final List<String> imageUrls;
    private final OnItemActionListener listener;
    private boolean showNumber;

    public ChannelOptionsItem(Context context, String uri, String signal, String channelId, boolean favorite, String displayName,
                              String channelNum, String broadcastingType, boolean isTablet, boolean hasPlayreadyLicense,
                              List<String> imageUrls, OnItemActionListener listener) {
        this.context = context;
        this.uri = uri;
        this.signal = signal;
        this.channelId = channelId;
        this.favorite = favorite;
        this.displayName = displayName;
        this.channelNum = channelNum;
        this.broadcastingType = broadcastingType;
        this.isTablet = isTablet;
        this.hasPlayreadyLicense = hasPlayreadyLicense;
        this.imageUrls = imageUrls;
        this.listener = listener;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getSignal() {
        return signal;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(String channelNum) {
        this.channelNum = channelNum;
    }

    public boolean isShowNumber() {
        return showNumber;
    }

    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

    /**
     * True when the broadcasting type is one whose channel numbers the remote can parse.
     */
    public boolean hasCustomChannelNum() {
        return BroadcastingTypeManager.BroadcastingType.getSignal(broadcastingType) != null;
    }

    /**
     * The item's channel number as parsed for its broadcasting type, in decimal; null when the
     * type is unknown or the number does not parse.
     */
    public static String getCustomChannelNum(ChannelOptionsItem item) {
        BroadcastingTypeManager.BroadcastingType type = BroadcastingTypeManager.BroadcastingType.getSignal(item.broadcastingType);
        if (type == null) {
            return null;
        }
        int number = ChannelNumbers.parseChannel(item.getChannelNum(), type);
        if (number == ChannelNumbers.INVALID_CHANNEL) {
            return null;
        }
        return String.valueOf(number);
    }

    /**
     * In number mode the row shows the channel number and hides the check box; otherwise the
     * check box shows the favorite state and a tap on it asks the listener.
     */
    public void bindView(View convertView) {
        TextView nameView = convertView.findViewById(R.id.channel_name);
        TextView numberView = convertView.findViewById(R.id.channel_number);
        CheckBox checkbox = convertView.findViewById(R.id.checkbox);
        HandleImageView handle = convertView.findViewById(R.id.handle);
        ImageView logoImage = convertView.findViewById(R.id.channel_logo);

        if (nameView != null) {
            nameView.setText(displayName);
        }

        if (numberView != null) {
            if (showNumber && !TextUtils.isEmpty(channelNum)) {
                numberView.setText(channelNum);
                numberView.setVisibility(View.VISIBLE);
            } else {
                numberView.setVisibility(View.GONE);
            }
        }

        if (logoImage != null) {
            if (imageUrls != null && !imageUrls.isEmpty() && !TextUtils.isEmpty(imageUrls.get(0))) {
                logoImage.setVisibility(View.VISIBLE);
                Picasso.get().load(imageUrls.get(0)).into(logoImage);
            } else {
                logoImage.setVisibility(isTablet ? View.INVISIBLE : View.GONE);
            }
        }

        if (handle != null) {
            // Replaced on every bind, since the recycled row may have shown another item.
            handle.setOnDispatchTouchListener(new HandleImageView.OnDispatchTouchListener() {
                @Override
                public void onDispatchTouch() {
                    if (listener != null) {
                        listener.onSortStart();
                    }
                }
            });
        }

        if (checkbox != null) {
            if (showNumber) {
                checkbox.setVisibility(View.GONE);
            } else {
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(favorite);
                if (context != null) {
                    checkbox.setContentDescription(context.getString(favorite ? R.string.channel_checkbox_unchecked : R.string.channel_checkbox_checked));
                }
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null && listener.onFavoriteChanged(!favorite)) {
                            favorite = !favorite;
                        }
                        ((CheckBox) view).setChecked(favorite);
                    }
                });
            }
        }
    }
}
