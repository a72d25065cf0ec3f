/*
 * Holds what one input entry shows (a label, an icon resource id and an optional subtitle)
 * together with the click action that selects it. The click listener is fixed at construction,
 * while the text and icon can be changed later.
 */
package com.draratro.tvsideview.functions.remote.fullremote;

import android.view.View;

public class InputItem {

    public int iconResId;
    public String label;
    public String subtitle;
    public final View.OnClickListener clickListener;

    /**
     * Leaves subtitle null; the clients in this package build their items with this form.
     */
    public InputItem(final String label, final int iconId, final View.OnClickListener clickListener) {
        this.label = label;
        this.iconResId = iconId;
        this.subtitle = null;
        this.clickListener = clickListener;
    }

    public InputItem(final String label, final int iconId, final String subtitle, final View.OnClickListener clickListener) {
        this.label = label;
        this.iconResId = iconId;
        this.subtitle = subtitle;
        this.clickListener = clickListener;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getIconResId() {
        return iconResId;
    }
    public String getLabel() {
        return label;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public void setIconResId(final int iconResId) {
        this.iconResId = iconResId;
    }
    public void setLabel(final String label) {
        this.label = label;
    }
    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

}
