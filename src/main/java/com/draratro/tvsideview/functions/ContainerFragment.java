/*
 * Base fragment that shows one child fragment at a time inside a container view, using hide/show
 * transactions instead of replace. Subclasses call switchFragment, which hides the current child,
 * shows or adds the new one, and records it in currentFragment. removeFragment detaches a child
 * and clears currentFragment if it was that child. Animations only set the entering side when
 * showing and the leaving side when hiding, so each transaction animates one fragment.
 */
package com.draratro.tvsideview.functions;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.tvsideview.phone.R;

public abstract class ContainerFragment extends FunctionFragment {

	private int containerId;
	private Fragment currentFragment;

	/**
	 * Leaves containerId at 0, which showFragment then passes to add.
	 */
	public ContainerFragment() {
	}

	public ContainerFragment(int containerId) {
		this.containerId = containerId;
		currentFragment = null;
	}

	protected void onFragmentChanged(Fragment newFragment) {
	}

	/**
	 * 指定したフラグメントを表示する
	 * @param fragment フラグメント
	 * @param recycle アニメーション有無
	 * @param forward アニメーションの方向 trueなら次へ。falseなら前へ
	 * @return 追加または表示した場合はtrue。既に表示中の場合はfalse
	 */
	private boolean showFragment(Fragment fragment, boolean recycle,
			boolean forward) {
		boolean result = true;

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		if (recycle) {
			if (forward) {
				transaction.setCustomAnimations(R.anim.slide_in_right, 0);
			} else {
				transaction.setCustomAnimations(R.anim.slide_in_left, 0);
			}
		}

		// Three cases: not yet added, so it is added to the container; added but hidden, so it is
		// shown; already visible, so nothing is committed and false tells the caller no change
		// happened.
		if (!fragment.isAdded()) {
			transaction.add(containerId, fragment).commit();
		} else if (fragment.isHidden()) {
			transaction.show(fragment).commit();
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * 指定したフラグメントを非表示にする
	 * @param fragment フラグメント
	 * @param recycle アニメーション有無
	 * @param forward アニメーションの方向 trueなら次へ。falseなら前へ
	 * @return 非表示にした場合はtrue。既に非表示の場合はfalse
	 */
	private boolean hideFragment(Fragment fragment, boolean recycle,
			boolean forward) {

		boolean result = false;

		// An already hidden fragment is left alone and no transaction is begun, so false here lets
		// switchFragment stop before showing anything.
		if (!fragment.isHidden()) {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			if (recycle) {
				if (forward) {
					transaction.setCustomAnimations(0, R.anim.slide_out_left);
				} else {
					transaction.setCustomAnimations(0, R.anim.slide_out_right);
				}
			}

			transaction.hide(fragment).commit();
			result = true;
		}

		return result;
	}

	protected boolean removeFragment(Fragment fragment) {
		boolean result = false;

		// Null or never-added fragments return false without touching the fragment manager.
		if (fragment != null && fragment.isAdded()) {
			// Hides with the backward slide-out first, then removes in a separate transaction.
			hideFragment(fragment, true, false);
			getFragmentManager().beginTransaction().remove(fragment).commit();

			if (currentFragment == fragment) {
				currentFragment = null;
			}

			result = true;
		}

		return result;
	}

	protected boolean switchFragment(Fragment newFragment, boolean recycle,
			boolean showForward, boolean hideForward) {

		boolean result = false;

		if (newFragment != null) {
			// Re-selecting the current child only notifies the subclass and returns false; no
			// transaction runs.
			if (newFragment.equals(currentFragment)) {
				onFragmentChanged(newFragment);
			} else  {
				if (currentFragment != null && currentFragment.isAdded()) {
					// If the current child is already hidden, hideFragment returns false and the
					// switch aborts, leaving currentFragment unchanged and the new fragment
					// unshown.
					if (hideFragment(currentFragment, recycle, hideForward)) {
						currentFragment = null;
					} else {
						return result;
					}
				}

				// Example: A visible, switch to B: A slides out, currentFragment becomes null, B
				// is added or shown, then currentFragment becomes B. If B was already visible,
				// showFragment returns false and currentFragment stays null.
				result = showFragment(newFragment, recycle, showForward);
				if (result) {
					currentFragment = newFragment;
				}
			}
		}

		return result;
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}
}
