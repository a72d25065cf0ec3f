/*
 * Builds a footer tab bar from an XML menu resource and keeps each item's look in step with device
 * type, orientation and selection. initialize must run first: it stores the activity, finds the
 * item container, loads the text colors and picks an ItemLayout, and then it calls loadItems.
 * loadItems parses each item tag and adds it through addItem. The itemDrawables map, keyed by item
 * id, is what applyLayout, setItemSelected, setItemActive and getItemPosition use to find the item
 * views again. Clicks pass through the OnItemSelectedListener before the selection changes, and
 * loadItems and applyLayout both finish by notifying the OnLayoutChangeListener.
 */
package com.draratro.tvsideview.functions;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.util.ScreenUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FooterMenuView extends RelativeLayout implements View.OnClickListener {

    public static final String ITEM_TAG = "item";

    public static interface OnItemSelectedListener {
        /** This callback can be used to decline select of the given item id.
        @param itemId Selected item
        @return true if it should be selected*/
        boolean shouldSelect(int itemId);
    }

    public static interface OnLayoutChangeListener {
        /** Called after the items have been laid out or the layout has been refreshed*/
        void onLayoutChanged();
    }

    /**
     * styleButton puts the icon above the text for VERTICAL and at the start of the text for both
     * horizontal modes. Only HORIZONTAL_PHONE uses its own footer height resource.
     */
    public static enum ItemLayout {
        VERTICAL,
        HORIZONTAL_PHONE,
        HORIZONTAL_TABLET;

        public static ItemLayout[] getAllLayouts() {
            return new ItemLayout[] {
                VERTICAL,
                HORIZONTAL_PHONE,
                HORIZONTAL_TABLET
            };
        }
    }

    /**
     * Holds both icon states of one item. Each drawable gets its bounds at construction, because
     * setCompoundDrawablesRelative draws with the bounds already set on the drawable.
     */
    public class ItemDrawables {
        public Drawable unselectedDrawable;
        public Drawable selectedDrawable;

        public ItemDrawables(int unselectedResId, int selectedResId) {
            // Create drawables with correct size
            unselectedDrawable = loadDrawable(unselectedResId);
            selectedDrawable = loadDrawable(selectedResId);
        }

        public final Drawable loadDrawable(int resId) {
            // A resource id of 0 means the menu gave no icon and yields null, so the button shows
            // no icon in that state.
            if (resId != 0) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
                if (drawable != null) {
                    // Square bounds come from a single dimension in pixels, truncated to int.
                    int size = (int) getResources().getDimension(R.dimen.footermenu_icon_size);
                    drawable.setBounds(0, 0, size, size);
                }
                return drawable;
            }
            return null;
        }
    }
    
    /**
     * Returns the first non-null compound drawable, which finds the icon whether styleButton
     * placed it on top or at the start. Returns null if the button has none.
     */
    public static Drawable getCompoundDrawable(Button button) {
        for (Drawable drawable : button.getCompoundDrawables()) {
            if (drawable != null) {
                return drawable;
            }
        }
        return null;
    }

    /**
     * Keys are item holder ids and are only inserted in addItem, so the key set equals the items
     * that were added.
     */
    public Map<Integer, ItemDrawables> itemDrawables = new HashMap<>();
    public LinearLayout itemContainer;
    public ColorStateList textColors;
    public ItemLayout itemLayout = ItemLayout.VERTICAL;
    /**
     * -1 means nothing is selected yet. setItemSelected does nothing when the id is unchanged.
     */
    public int selectedItemId = -1;
    public OnItemSelectedListener selectedListener;
    public OnLayoutChangeListener layoutChangeListener;
    public Activity activity;

    public FooterMenuView(Context context) {
        super(context);
    }

    public FooterMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each item is wrapped in a RelativeLayout with width 0 and weight 1, so the container width
     * is split equally; four items each get a quarter.
     */
    public final void addItem(int id, ItemDrawables drawables, int title) {
        // Create item container to split items
        RelativeLayout flexibleItem = new RelativeLayout(getContext());
        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0,  LayoutParams.MATCH_PARENT);
        weightParams.weight = 1;
        flexibleItem.setLayoutParams(weightParams);
        itemContainer.addView(flexibleItem);

        // Add actual item
        LinearLayout item = (LinearLayout) View.inflate(getContext(), R.layout.footer_menu_item_holder, null);
        // The holder, not the button, carries the item id; onClick reads it from the button's
        // parent.
        item.setId(id);
        Button button = (Button) item.findViewById(R.id.footer_menu_button);
        button.setOnClickListener(this);
        button.setText(title);
        button.setTextColor(textColors);
        // Items start with the unselected icon, styled for the itemLayout that initialize resolved
        // before loading.
        styleButton(button, drawables.unselectedDrawable);

        itemDrawables.put(item.getId(), drawables);
        layoutItem(item);
        RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        item.setLayoutParams(addParams);
        flexibleItem.addView(item);
    }

    /** Returns the item's icon position in window coordinates*/
    public Point getItemPosition(int id) {
        // Stays at (0,0) for an id that was never added.
        Point result = new Point();
        if (itemDrawables.containsKey(id)) {

            LinearLayout item = (LinearLayout) itemContainer.findViewById(id);
            Button button = (Button) item.findViewById(R.id.footer_menu_button);

            // Calculate position <-> icon top left in window coordinates
            int textSize = getResources().getDimensionPixelSize(R.dimen.footermenu_icon_size);
            int[] parentLocation = new int[2];
            button.getLocationInWindow(parentLocation);
            Point parentRelative = new Point(parentLocation[0], parentLocation[1]);
            // getX minus getLeft is the button's translationX, and the same holds for Y.
            // Subtracting it removes the translation that getLocationInWindow includes.
            int offsetX = (int) button.getX() - button.getLeft();
            int offsetY = (int) button.getY() - button.getTop();

            // Offset window location by the width or height of the element, which depends on the current layout
            if (itemLayout == ItemLayout.VERTICAL) {
                // Example: with a 200 px wide button, a 48 px icon size and no translation, x =
                // window left + (200 + 48) / 2 = left + 124.
                result.x = parentRelative.x + (button.getWidth() + textSize - offsetX) / 2;                 // Center the space
            } else {
                // Example: with a 48 px icon size and no translation, x = window left + 48.
                result.x = parentRelative.x + textSize - offsetX;
            }
            result.y = parentRelative.y - offsetY;
        }
        return result;
    }

    public final ItemLayout resolveItemLayout(boolean isPortrait) {
        // Phones choose by orientation and multi-window mode. Other devices use VERTICAL only when
        // the screen counts as phone-sized and the orientation is portrait. activity must already
        // be set by initialize, because the phone branch calls it.
        if (ScreenUtil.isPhoneDevice(getContext())) {
            // Phone in portrait or multiwindow => vertical
            // Phone in landscape => horizontal
            if (isPortrait || activity.isInMultiWindowMode()) {
                return ItemLayout.VERTICAL;
            } else {
                return ItemLayout.HORIZONTAL_PHONE;
            }
        } else {
            if (ScreenUtil.isPhoneScreen(getContext()) && isPortrait) {
                // Tablet with phone sized screen in portrait
                return ItemLayout.VERTICAL;
            } else {
                return ItemLayout.HORIZONTAL_TABLET;
            }
        }
    }

    public void initialize(Activity activity, int menuId) {
        this.activity = activity;
        // Looked up among this view's own children, so the footer's layout must already be
        // inflated when initialize runs.
        itemContainer = (LinearLayout) findViewById(R.id.footer_menu_itemholder_layout);
        textColors = ContextCompat.getColorStateList(activity, R.color.functions_footermenu_text);

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Must be resolved before loadItems, since addItem styles each item for the current
        // itemLayout.
        itemLayout = resolveItemLayout(isPortrait);
        loadItems(menuId);
    }

    public final void loadItems(int menuId) {
        // Load menu items from the given xml resource
        XmlResourceParser menuParser = getContext().getResources().getXml(menuId);
        if (menuParser == null) {
            return;
        }
        AttributeSet attrs = Xml.asAttributeSet(menuParser);
        // The loop below stops at an end tag at or above this depth, or at the end of the
        // document.
        int startDepth = menuParser.getDepth();

        // Read once per load; when false, only the footer_menu_remote item is added.
        boolean hasEpg = CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode());

        try {
            while (true) {
                int eventType = menuParser.next();
                if ((eventType == XmlPullParser.END_TAG && menuParser.getDepth() <= startDepth) || eventType == XmlPullParser.END_DOCUMENT) {
                    break;  // Done parsing
                }

                // Only item start tags are handled. Other tags are passed over, but their child
                // tags are still visited.
                if (eventType == XmlPullParser.START_TAG && ITEM_TAG.equals(menuParser.getName())) {
                    TypedArray menuAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.FooterMenuItem);
                    int menuItemId = menuAttributes.getResourceId(R.styleable.FooterMenuItem_itemId, -1);
                    int title = menuAttributes.getResourceId(R.styleable.FooterMenuItem_itemTitle, -1);

                    // When EPG is disabled, the remote (footer_menu_remote) is the only item kept.
                    if (menuItemId == -1 || title == -1 || !(hasEpg || menuItemId == R.id.footer_menu_remote)) {
                        // Skip items without id or title, and items other than remote TV when EPG is disabled
                        menuAttributes.recycle();
                        continue;
                    }

                    // Load drawables for normal and selected state
                    TypedArray drawableAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.FooterMenuDrawables);
                    // Both icons come from the same tag: the default icon through the item
                    // styleable, the selected icon through a separate drawables styleable. A
                    // missing attribute gives 0 and therefore a null drawable.
                    ItemDrawables itemDrawables = new ItemDrawables(
                            menuAttributes.getResourceId(R.styleable.FooterMenuItem_defaultIcon, 0),
                            drawableAttributes.getResourceId(R.styleable.FooterMenuDrawables_selectedIcon, 0)
                    );

                    addItem(menuItemId, itemDrawables, title);

                    menuAttributes.recycle();
                    drawableAttributes.recycle();
                }
            }
        } catch(XmlPullParserException e) {
            // When an error occurs here we just give up
        } catch(IOException e) {
            // Reading the menu failed
        } finally {
            // Runs on normal completion and on errors; items added before a parse error stay in
            // the menu.
            menuParser.close();
        }

        // Height and listener are updated even when parsing stopped early.
        updateHeight();
        notifyLayoutChanged();
    }

    public final void notifyLayoutChanged() {
        if (layoutChangeListener != null) {
            layoutChangeListener.onLayoutChanged();
        }
    }
    
    public final void updateHeight() {
        // Expects layout params to be set already, as they are once the view is inflated into a
        // parent.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Holds a dimension resource id, not pixels, until getDimension resolves it below.
        int height = R.dimen.root_menu_footer_height; // Default/Vertical-Layout
        if (itemLayout == ItemLayout.HORIZONTAL_PHONE) {
            height = R.dimen.root_menu_footer_height_phone; // Small size
        }
        layoutParams.height = (int)getResources().getDimension(height);
        setLayoutParams(layoutParams);
    }

    /** Refreshes the layout by reading the current device orientation and updating the appearance. Call this on rotate to adjust height and layout mode.*/
    public void refreshLayout() {
        // Update layout
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        applyLayout(isPortrait);
    }
    
    public final void applyLayout(boolean isPortrait) {
        ItemLayout newItemLayout = resolveItemLayout(isPortrait);
        // If the mode is unchanged, nothing is restyled, but the listener is still notified.
        if (itemLayout == newItemLayout) {
            notifyLayoutChanged();
            return; // No change
        }
        itemLayout = newItemLayout;

        // Each item gets the spacing of the new mode, and its current icon moves to the position
        // that mode uses, keeping its selected or unselected state.
        for (int id : itemDrawables.keySet()) {
            ViewGroup item = (ViewGroup) itemContainer.findViewById(id);
            layoutItem(item);

            Button button = (Button)item.findViewById(R.id.footer_menu_button);
            Drawable drawable = getCompoundDrawable(button);
            // An item without any icon keeps its previous button style.
            if (drawable == null) {
                continue;
            }
            styleButton(button, drawable);
        }

        updateHeight();
        notifyLayoutChanged();
    }
    
    /**
     * Starts from the HORIZONTAL_TABLET values (fixed button width, top margin, spacer, title and
     * icon hidden), and the switch overrides them for the other modes.
     */
    public final void layoutItem(ViewGroup itemElement) {
        int iconVisibility = GONE;
        int textVisibility = GONE;
        int itemWidth   = (int) getResources().getDimension(R.dimen.root_menu_footer_button_width);
        int[] itemPadding = new int[] {
                0, // left
                (int) getResources().getDimension(R.dimen.root_menu_footer_button_margin_top), // top
                0, // right
                0 // bottom
        };

        // HORIZONTAL_PHONE makes the indicator fill the width and shows the title and icon views.
        // VERTICAL uses the minimum width, swaps the top margin for a bottom margin and shows the
        // spacer.
        switch(itemLayout) {
            case HORIZONTAL_PHONE:
                itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                iconVisibility = VISIBLE;
                break;
            case HORIZONTAL_TABLET:
                iconVisibility = GONE;
                break;
            default: // VERTICAL
                iconVisibility = GONE;
                textVisibility = VISIBLE;
                itemWidth = (int) getResources().getDimension(R.dimen.root_menu_footer_button_min_width);
                itemPadding = new int[] {
                        0, // left
                        0, // top
                        0, // right
                        (int) getResources().getDimension(R.dimen.root_menu_footer_button_margin_bottom) // bottom
                };
                break;
        }

        // The spacer follows textVisibility while the title and icon views follow iconVisibility.
        // So only VERTICAL shows the spacer, and only HORIZONTAL_PHONE shows the title and icon.
        itemElement.findViewById(R.id.footer_menu_vertical_spacer).setVisibility(textVisibility);
        itemElement.findViewById(R.id.footer_menu_button_title).setVisibility(iconVisibility);
        itemElement.findViewById(R.id.footer_menu_button_icon).setVisibility(iconVisibility);

        // Layout item
        View indicator = itemElement.findViewById(R.id.footer_menu_button_indicator);
        // The cast relies on the indicator's parent in the item layout being a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.setMargins(itemPadding[0], itemPadding[1], itemPadding[2], itemPadding[3]);
        indicator.setLayoutParams(layoutParams);
    }

    /**
     * VERTICAL wraps the button's size and puts the icon on top. The horizontal modes fix the
     * button height to the icon size and put the icon at the start. The drawable must already have
     * bounds, as ItemDrawables gives it.
     */
    public final void styleButton(Button button, Drawable drawable) {
        if (itemLayout == ItemLayout.VERTICAL) {
            button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            button.setCompoundDrawablesRelative(null, drawable, null, null);
            button.setCompoundDrawablePadding( (int) getResources().getDimension(R.dimen.footermenu_padding) );
            button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            // Text size is applied in pixels, taken from a dimension resource and truncated to
            // int.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.footermenu_text_vertical_size));
        } else {
            button.setLayoutParams(
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.footermenu_icon_size)));
            button.setCompoundDrawablesRelative(drawable, null, null, null);
            button.setCompoundDrawablePadding( (int) getResources().getDimension(R.dimen.footermenu_padding_horizontal) );
            button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.footermenu_text_horizontal_size));
        }
    }

    /**
     * Ids that were never added are ignored, because the view or the drawables lookup returns
     * null.
     */
    public void setItemActive(int id, boolean isActive) {
        LinearLayout item = (LinearLayout) itemContainer.findViewById(id);
        ItemDrawables drawables = itemDrawables.get(id);

        if (item != null && drawables != null) {
            Button button = (Button) item.findViewById(R.id.footer_menu_button);

            // Set normal or selected icon

            Drawable drawable = getCompoundDrawable(button);
            Drawable newDrawable = isActive ? drawables.selectedDrawable : drawables.unselectedDrawable;
            int resId = isActive ? R.string.accessibility_selected : R.string.accessibility_not_selected;

            // Compared by reference: if the wanted icon is already shown, neither the style nor
            // the content description changes.
            if (drawable != newDrawable) {
                styleButton(button, newDrawable);
                button.setContentDescription(getContext().getString(resId));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (selectedListener != null) {
            // The clicked view is the button, and its parent is the holder whose id addItem set.
            View parent = (View) v.getParent();
            int selectedId = parent.getId();
            // With no listener set, clicks never change the selection.
            boolean shouldChange = selectedListener.shouldSelect(selectedId);
            if (shouldChange) {
                setItemSelected(selectedId);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Setup Layout
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Recomputes the mode from the new orientation; if the mode changed, this also restyles
        // the items and resizes the footer.
        applyLayout(isPortrait);
    }

    public void setItemSelected(int id) {
        // Selecting the current id again does nothing. Otherwise every item is updated so that
        // only the matching one is selected, bold and showing its indicator; an id not in the menu
        // clears all items.
        if (selectedItemId != id) {
            selectedItemId = id;
            
            for(int itemId : itemDrawables.keySet()) {
                LinearLayout parent = (LinearLayout) itemContainer.findViewById(itemId);
                boolean selected = itemId == id;
                Button selectedButton = (Button) parent.findViewById(R.id.footer_menu_button);
                selectedButton.setSelected(selected);
                selectedButton.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                parent.findViewById(R.id.footer_menu_button_indicator).setVisibility(selected ? VISIBLE : INVISIBLE);
            }
        }
    }

    public void setOnChangeLayoutListener(OnLayoutChangeListener eventListener) {
        layoutChangeListener = eventListener;
    }

    public void setOnSelectedListener(OnItemSelectedListener eventListener) {
        selectedListener = eventListener;
    }
}
