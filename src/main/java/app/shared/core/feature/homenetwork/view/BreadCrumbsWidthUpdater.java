package app.shared.core.feature.homenetwork.view;

import com.draratro.tvsideview.functions.homenetwork.view.ClickableBreadCrumbs;

/**
 * The deferred width pass of the breadcrumbs, posted after crumbs are added or removed so that it
 * reads the measured widths of the new layout.
 */
public class BreadCrumbsWidthUpdater implements Runnable {

    private final ClickableBreadCrumbs breadCrumbs;

    public BreadCrumbsWidthUpdater(ClickableBreadCrumbs breadCrumbs) {
        this.breadCrumbs = breadCrumbs;
    }

    @Override
    public void run() {
        ClickableBreadCrumbs.applyChildWidths(breadCrumbs);
    }
}
