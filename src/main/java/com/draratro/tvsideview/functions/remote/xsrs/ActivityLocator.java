/*
 * Walks up the view parent chain from a given view to find the FragmentActivity held by the
 * nearest enclosing FullRemoteLayout or FullRemoteDPad. It throws IllegalArgumentException when
 * the climb reaches the root or runs out of steps without finding one.
 */
package com.draratro.tvsideview.functions.remote.xsrs;

import android.view.View;
import android.view.ViewParent;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.functions.remote.fullremote.FullRemoteDPad;
import com.draratro.tvsideview.functions.remote.fullremote.FullRemoteLayout;

public class ActivityLocator {

    public static String TAG = "b";

	public static FragmentActivity findActivity(View aTarget) {
        View view = aTarget;
		int i = 0;
		ViewParent p = null;

		// The climb takes at most 100 steps. The first step reads the target's own parent, and
		// later steps climb from the previous parent. A matching container whose getActivity() is
		// null is skipped, and the climb goes on past it.
		for (i = 0; i < 100; i++) {
			if (p == null) {
				p = view.getParent();
			} else {
				p = p.getParent();
			}

			if (p == null) {
				break;
			}

			if (p instanceof FullRemoteLayout) {
                FullRemoteLayout frl = (FullRemoteLayout) p;
				if (frl.getActivity() != null) {
					return frl.getActivity();
				}
			}

			if (p instanceof FullRemoteDPad) {
                FullRemoteDPad dpad = (FullRemoteDPad) p;
				if (dpad.getActivity() != null) {
					return dpad.getActivity();
				}
			}
		}

		throw new IllegalArgumentException("target not have Activity.");
	}
}
