/*
 * Contract for objects holding an anchor view; setAnchor returns the object for chaining.
 */
package com.draratro.ui;

import android.view.View;

public interface Anchorable {

	public Anchorable setAnchor(View anchor);

	public View getAnchor();

}
