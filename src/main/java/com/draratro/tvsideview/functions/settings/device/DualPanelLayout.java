/*
 * Inflates dual_panel_layout into itself and exposes its two LinearLayout panels. Callers can show
 * or hide either panel and attach a click listener to the first one. Both constructors call
 * initViews, so the panels are available as soon as the view is constructed.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.draratro.tvsideview.R;

public class DualPanelLayout extends LinearLayout {

    public interface ClickCallback {
        void onClick();
    }

    public LinearLayout panelA = null;
    public LinearLayout panelB = null;

    public DualPanelLayout(final Context context) {
        super(context);
        initViews();
    }

    public DualPanelLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated children are added directly to this layout.
        inflater.inflate(R.layout.dual_panel_layout, this, true);

        View viewA = findViewById(R.id.panel_a);
        View viewB = findViewById(R.id.panel_b);
        // View.findViewById checks the view's own id first, so each of these calls returns the
        // same view found just above; the casts require both panels to be LinearLayouts in the
        // layout.
        panelA = (LinearLayout) viewA.findViewById(R.id.panel_a);
        panelB = (LinearLayout) viewB.findViewById(R.id.panel_b);
    }

    public void hidePanelB() {
        panelB.setVisibility(View.GONE);
    }

    public void showPanelB() {
        panelB.setVisibility(View.VISIBLE);
    }

    public void hidePanelA() {
        panelA.setVisibility(View.GONE);
    }

    public void showPanelA() {
        panelA.setVisibility(View.VISIBLE);
    }

    public void setPanelAClickListener(OnClickListener listener) {
        panelA.setOnClickListener(listener);
    }

}
