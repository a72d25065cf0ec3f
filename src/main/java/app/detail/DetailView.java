/*
 * Contract for a detail page view: it binds a DetailInfoHolder, reports bitmaps to a listener,
 * takes an action click listener, and can be cleared or released.
 */
package app.detail;

import android.view.View;

import app.detail2.BitmapListener;

public interface DetailView {

    boolean bindItem(DetailInfoHolder detailInfoHolder);

    void release();

    void setPosition(int position);

    void setListener(BitmapListener listener);

    void clear();

    void setActionListener(View.OnClickListener listener);
}
