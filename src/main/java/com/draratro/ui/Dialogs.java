/*
 * Keeps a process-wide list of shown DialogView fragments and a builder cache, and shows, replaces
 * and dismisses dialogs by tag through a FragmentManager, matching tags case-insensitively. The
 * list grows in doAdd and shrinks in dismiss, dismissAll, replace, delete and through the
 * DialogsDismissListener each new dialog carries.
 */
package com.draratro.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.draratro.app.StatefulActivity;

import java.util.ArrayList;
import java.util.List;

public class Dialogs {

	private static final int MAX_DIALOGS = 10;

	private static final String TAG = Dialogs.class.getSimpleName(); 

	private static Dialogs sInstance = null;
	
	static final List<DialogView> DIALOGS = new ArrayList<DialogView>();

	/**
	 * maxDialogs counts only on first creation; later calls return the existing instance unchanged
	 * until delete().
	 */
	public static Dialogs instance(int maxDialogs) {
		if (sInstance == null) {
			sInstance = new Dialogs(maxDialogs);
		}
		return sInstance;
	}
	
	public static Dialogs instance() {
		return instance(MAX_DIALOGS);
	}

	public static void delete() {
		DIALOGS.clear();
		if (sInstance != null) {
			sInstance.mBuilderCache.clear();
		}
		sInstance = null;
	}
	
	private DialogsBuilderCache mBuilderCache = new DialogsBuilderCache();
	
	private int mMaxDialogs;
	
	Dialogs(int maxDialogs) {
		mMaxDialogs = maxDialogs;
	}

	Dialogs() {
		this(MAX_DIALOGS);
	}
	
	public DialogView getPending(String tag) {
		for (DialogView dialog : DIALOGS) {
			if (dialog.getTag().equalsIgnoreCase(tag)) {
				return dialog;
			}
		}
		return null;
	}
	
	public boolean isPending(String tag) {
		boolean hasPending = false;
		for (DialogView entry : DIALOGS) {
			if (entry.getTag().equalsIgnoreCase(tag)) {
				hasPending = true;
				break;
			}
		}
		return hasPending;
	}
	
	public void dismiss(String tag) {
		for (DialogView entry : DIALOGS) {
			// Paused dialogs are skipped; the removal is followed by break, so the iterator is not
			// used again.
			if (entry.getTag().equalsIgnoreCase(tag) && !entry.isPaused()) {
				DIALOGS.remove(entry);
				entry.dismiss();
				break;
			}
		}
	}
	
	public void dismissAll() {
		for (int i = DIALOGS.size() - 1; i >= 0; i--) {
			DIALOGS.get(i).dismiss();
		}
		DIALOGS.clear();
	}
	
	public DialogView add(FragmentActivity activity, DialogView$Builder builder) {
		return !canShowDialog(activity) ? null : doAdd(activity, builder);
	}

	public DialogView replace(FragmentActivity activity, DialogView$Builder builder) {
		// Only the most recently added dialog is replaced, whatever its tag.
		DialogView last = DIALOGS.size() > 0 ? DIALOGS.remove(DIALOGS.size() - 1) : null;
		if (last != null) {
			last.dismiss();
		}
		return add(activity, builder);
	}

	private DialogView doAdd(FragmentActivity activity, DialogView$Builder builder) {
		String tag = builder.getTag();
		// A missing or empty tag shows nothing, since dialogs are found by tag.
		if (tag == null || tag.length() == 0) {
			return null;
		}
		FragmentManager fm = activity.getSupportFragmentManager();
		// When the limit is reached this previous last dialog is returned and nothing new is
		// shown; with the default limit of 10 and ten dialogs of other tags, 10 + 1 exceeds 10,
		// while a same-tag entry removed below frees a slot.
		DialogView dialog = DIALOGS.size() > 0 ? DIALOGS.get(DIALOGS.size() - 1) : null;
		for (DialogView entry : DIALOGS) {
			if (entry.getTag().equalsIgnoreCase(tag)) {
				DIALOGS.remove(entry);
				entry.dismiss();
				break;
			}
		}
		if (DIALOGS.size() + 1 <= mMaxDialogs) {
			dialog = builder.onDismissListener(new DialogsDismissListener()).build();
			dialog.show(fm, tag);
			DIALOGS.add(dialog);
		}
		return dialog;
	}
	
	DialogsBuilderCache builderCache() {
		return mBuilderCache;
	}
	
	public static boolean canShowDialog(Activity activity) {
		boolean can = true;
		// Activities that are not StatefulActivity may always show dialogs.
		if (activity instanceof StatefulActivity) {
			int state = ((StatefulActivity) activity).getState();
			// activity states in which no dialog may be shown
			switch (state) {
				case 6:
				case 7:
				case 8:
				case 9:
					can = false;
					break;
			}
		}
		return can;
	}
	
	static String TAG() {
		return TAG;
	}

}
