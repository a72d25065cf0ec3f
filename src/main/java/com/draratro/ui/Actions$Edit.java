/*
 * Provides a bar mode that moves the contents of its own layout into the left group, keeps that
 * layout's title view as a subtitle, and hides the standard icon and title. Styling first runs the
 * base mode's pass. It then applies a background from the style referenced through the editMode
 * theme attribute and a text appearance to the subtitle.
 */
package com.draratro.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class Actions$Edit extends Actions$Mode {

    /**
     * Taken from the inflated layout in init and used without null checks by the getter, the
     * setter and stylizeTitle, so the layout must contain the title id.
     */
    private TextView mSubTitle;

    public Actions$Edit(Actions actions) {
        super(actions);
    }

    public String getSubTitle() {

        return mSubTitle.getText().toString();
    }

    public Actions$Edit setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);

        return this;
    }

    @Override
    protected void init() {
        super.init();

        // A throwaway parent, needed only because inflate with attachToRoot requires a root; its
        // children are moved out one by one.
        FrameLayout root = new FrameLayout(getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.ux_actions_mode_edit, root, true);

        View action = null;
        while (root.getChildCount() > 0) {
            if ((action = root.getChildAt(0)).getId() == R.id.ux_actions_mode_edit_title)
                mSubTitle = (TextView) action;
            else if (action.getId() == R.id.ux_actions_mode_edit_done) {

            }

            // Detaching first is required, since Android refuses to add a view that still has a
            // parent. add then moves the child's id onto its wrapper, so the title and done ids
            // afterwards find wrappers. With alias false, these views stay out of the per-target
            // cache and out of removeAllViews.
            root.removeViewAt(0);
            add(action, Actions.LEFT, false);
        }

        setId(R.id.ux_actions_mode_edit);
        hide(Actions.ICON);
        hide(Actions.TITLE);
    }

    @Override
    protected void stylize(AttributeSet attrs) {
        super.stylize(attrs);

        Resources.Theme theme = getContext().getTheme();
        // Index 5 of the Actions style found through editMode points to a separate Actions_Mode
        // style. A value of -1 means none is given, and the background from the base pass stays.
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.Actions, R.attr.editMode,
                R.style.Widget_Ux_Actions);
        int ref = ta.getResourceId(5, -1);

        ta.recycle();
        ta = ref != -1 ? theme.obtainStyledAttributes(ref, R.styleable.Actions_Mode) : null;

        if (ta != null) {
            int N = ta.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = ta.getIndex(i);
                switch (attr) {
                case 0:
                    setBackgroundDrawable(ta.getDrawable(attr));
                    break;
                default:
                    break;
                }
            }

            ta.recycle();
        }

        // Runs after the base pass has styled the standard title, and gives the subtitle the same
        // treatment.
        stylizeTitle(attrs);
    }

    private void stylizeTitle(AttributeSet attrs) {
        Resources.Theme theme = getContext().getTheme();
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.Actions, R.attr.titleAppearance,
                R.style.Widget_Ux_Actions);
        // Two-step lookup: index 8 names a title style, whose index 0 names a text appearance. A
        // missing reference at either step leaves the subtitle unstyled.
        int ref = ta.getResourceId(8, -1);

        ta.recycle();
        ta = ref != -1 ? theme.obtainStyledAttributes(ref, R.styleable.Actions_Title) : null;
        ref = -1;

        if (ta != null) {
            ref = ta.getResourceId(0, -1);
            ta.recycle();
            ta = ref != -1 ? theme.obtainStyledAttributes(ref, R.styleable.Actions_Title_TextAppearance) : null;
        }

        if (ta != null) {

            int N = ta.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = ta.getIndex(i);
                switch (attr) {
                case 1:
                    mSubTitle.setTextColor(ta.getColor(attr, 0));
                    break;
                case 0:
                    mSubTitle.setTextSize(ta.getDimensionPixelSize(attr, 0));
                    break;
                case 2:
                    int padding = ta.getDimensionPixelSize(attr, 0);
                    mSubTitle.setPadding(padding, padding, padding, padding);
                    break;
                case 3:
                    mSubTitle.setTypeface(ta.getString(attr));
                    break;
                }
            }

            ta.recycle();
        }
    }
}
