/*
 * An ImageToggleButton that is inflated from the share-specific icon-with-toggle layout, and is
 * built from XML attributes through its one constructor.
 */
package com.draratro.tvsideview.functions.sns.share;

import android.content.Context;
import android.util.AttributeSet;

import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.ImageToggleButton;

public class ShareImageToggleButton extends ImageToggleButton {

    public ShareImageToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.icon_with_toggle_button_share);
    }
}
