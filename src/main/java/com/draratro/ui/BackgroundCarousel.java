/*
 * Keeps two ImageViews at the back of a root ViewGroup and alternates between them. current seeds
 * the active slot once with a copy of a view's bitmap and scale type. next copies the given view
 * into the idle slot, hands the active and idle views to the Task, and makes the idle slot active.
 * destroy removes both views from the root.
 */
package com.draratro.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

public class BackgroundCarousel {

	private ViewGroup mRoot;
	private Task mTask;

	/**
	 * Two slots; mCurrentIndex is the one holding the image now shown.
	 */
	private ImageView[] mViews = new ImageView[2];
	private int mCurrentIndex = 0;

	public BackgroundCarousel(final Task task, final ViewGroup root) {
		mRoot = root;

		mTask = task;
	}

	public void current(final ImageView view) {
		if (mViews[mCurrentIndex] == null) {
			mViews[mCurrentIndex] = new ImageView(view.getContext());

			// Added at index 0, so it sits behind the root's existing children.
			mRoot.addView(mViews[mCurrentIndex], 0);

			// The view's drawable must be a BitmapDrawable; any other type throws
			// ClassCastException.
			mViews[mCurrentIndex].setImageBitmap(((BitmapDrawable) view.getDrawable()).getBitmap());
			mViews[mCurrentIndex].setScaleType(view.getScaleType());
		}
	}

	public void destroy() {
		if (mRoot != null) {
			if (mViews[0] != null) {
				mRoot.removeView(mViews[0]);
			}

			if (mViews[1] != null) {
				mRoot.removeView(mViews[1]);
			}
		}
	}

	public void next(final ImageView view) {
		if (mViews[0] == null) {
			mViews[0] = new ImageView(view.getContext());

			mRoot.addView(mViews[0], 0);
		}

		if (mViews[1] == null) {
			mViews[1] = new ImageView(view.getContext());

			mRoot.addView(mViews[1], 0);
		}

		// With no Task, next only creates the views and changes neither images nor the index.
		if (mTask != null) {
			// Alternates slots: with mCurrentIndex 0 the target is 1, and with 1 it is 0.
			int index = (mCurrentIndex + 1) % 2;

			mViews[index].setImageBitmap(((BitmapDrawable) view.getDrawable()).getBitmap());
			mViews[index].setScaleType(view.getScaleType());

			mTask.execute(mViews[mCurrentIndex], mViews[index]);

			mCurrentIndex = index;
		}
	}

	public interface Task {

		public void execute(ImageView from, ImageView to);

	}

}
