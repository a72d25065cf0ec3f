/*
 * Activity base class that keeps one fragment at a time in a container and swaps it using fragment
 * transactions. showFragment removes the current fragment, then adds the new one with replace into
 * the container from getContainerId. It records the new fragment in currentFragment only when both
 * steps succeed. Both transactions commit allowing state loss, so they run even after state is
 * saved, but their effect may be lost on restore.
 */
package com.draratro.tvsideview.functions;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;

public abstract class SwitchableFragment extends ToolbarActivity {
    public final String simpleName = SwitchableFragment.class.getSimpleName();

    public Fragment currentFragment = null;
    public final int containerId;

    public SwitchableFragment() {
        super();
        // getContainerId runs inside the constructor, before subclass field initializers, so it
        // must return a value that does not depend on subclass instance fields.
        containerId = getContainerId();
    }

    public abstract int getContainerId();

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * 現在表示中のFragmentを指定したFragumentに切り替える
     *
     * @param fragment 切り替え後に表示させるFragment
     * @param useAnim アニメーションを使用するか否か
     * @param isForward 追加するFragmentについて、trueで次画面遷移(進む) falseで前画面遷移(戻る)
     * @param isForwardRemoval 取り除くFragmentについて、trueで次画面遷移(進む) falseで前画面遷移(戻る)
     *
     * @return fragmentの切り替えに成功したか否か
     */
    public boolean showFragment(Fragment fragment, boolean useAnim, boolean isForward, boolean isForwardRemoval) {
        if (fragment == null) {
            return false;
        }

        // 表示中のFragmentと同じ場合には何もしない
        if (fragment.equals(currentFragment)) {
            return false;
        }

        if (null != currentFragment) {
            // If the removal fails, the old fragment stays current and nothing is added.
            if (!removeFragment(currentFragment, useAnim, isForwardRemoval)) {
                return false;
            }
            currentFragment = null;
        }

        // If the add fails here, currentFragment is already null, so the activity is left with no
        // current fragment.
        if (!addFragment(fragment, useAnim, isForward)) {
            return false;
        }
        currentFragment = fragment;

        return true;
    }

    /**
     * このActivityからFragmentを取り除く
     *
     * @param fragment 取り除くFragment
     * @param useAnim アニメーションを使用するか否か
     * @param isForward trueで次画面遷移(進む) falseで前画面遷移(戻る)
     * @return 取り除くことができたか否か
     */
    public final boolean removeFragment(Fragment fragment, boolean useAnim, boolean isForward) {

        // A fragment that is not added, or no longer has an activity, is reported as a failure
        // instead of being removed.
        if (!fragment.isAdded() || fragment.getActivity() == null) {
            return false;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (useAnim) {
            if (isForward) {
                // Only the exit animation is set: a forward removal slides out to the right and a
                // backward one to the left.
                ft.setCustomAnimations(0, R.anim.slide_out_right);
            } else {
                ft.setCustomAnimations(0, R.anim.slide_out_left);
            }
        }

        ft.remove(fragment).commitAllowingStateLoss();

        return true;
    }

    /**
     * このActivityにFragmentを追加する
     *
     * @param fragment 追加するFragment
     * @param useAnim アニメーションを使用するか否か
     * @param isForward trueで次画面遷移(進む) falseで前画面遷移(戻る)
     * @return 追加できたか否か
     */
    public final boolean addFragment(Fragment fragment, boolean useAnim, boolean isForward) {

        // A fragment that is already added is refused, so the same instance is never placed twice.
        if (fragment.isAdded()) {
            return false;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (useAnim) {
            if (isForward) {
                ft.setCustomAnimations(R.anim.slide_in_right, 0);
            } else {
                ft.setCustomAnimations(R.anim.slide_in_left, 0);
            }
        }

        // replace removes any other fragment in the container, so after the commit the container
        // holds only this one.
        ft.replace(containerId, fragment).commitAllowingStateLoss();

        return true;
    }
}
