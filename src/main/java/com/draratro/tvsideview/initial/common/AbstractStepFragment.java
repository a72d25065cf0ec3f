/*
 * Base class for one screen of a multi-step flow hosted by StepHostActivity. On creation each step
 * sets up the host's layout size, background colour and step index, then reports a screen view.
 * Later, navigation asks the host for the next or previous step and tells it to switch to that
 * step. Most helpers first check that the current activity is a StepHostActivity and do nothing
 * otherwise. Subclasses supply the reset, next-step, screen-id and step-id hooks, and may override
 * the layout, colour, index, locking and availability defaults.
 */
package com.draratro.tvsideview.initial.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.activitylog.ActivityLogger;
import com.draratro.tvsideview.phone.R;

public abstract class AbstractStepFragment extends Fragment {

    /**
     * Subclass hook for clearing step state; nothing in this class calls it.
     */
    abstract protected void resetStep();

    /**
     * Reached through finishStep; subclasses put their completion logic here.
     */
    abstract protected void onStepNext();

    /**
     * Reported to ActivityLogger from onCreate with ExecuteType.initial.
     */
    abstract protected ScreenID getScreenId();

    public abstract String getStepId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof StepHostActivity) {
            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                // Reset layout of Host Activity to default
                hostActivity.resetLayout();

                // Applied after resetLayout so this step's size choice replaces whatever the
                // previous step left on the host.
                if (isFullScreen()) {
                    hostActivity.useLargeLayout();
                } else {
                    hostActivity.useSmallLayout();
                }
                // Both values come from overridable hooks; the defaults are the common background
                // colour and index 0.
                hostActivity.setBackgroundColor(getBackgroundColor());
                hostActivity.setStepIndex(getStepIndex());
                // The screen view is reported only when the step is hosted by StepHostActivity.
                ActivityLogger.getInstance().reportScreenView(getScreenId(), ExecuteType.initial);
            }
        }
    }

    protected int getStepIndex() {
        return 0;
    }

    protected int getBackgroundColor() {
        return ContextCompat.getColor(getActivity(), R.color.common_background);
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected void finishStep() {
        onStepNext();
    }

    /**
     * When true, goPrevious ignores back requests; navigatePrevious does not check this flag.
     */
    protected boolean isNavigationLocked() {
        return false;
    }

    /**
     * Availability hook; the base treats every step as available, and subclasses narrow this by
     * region or setup state.
     */
    public boolean isAvailable(TvSideView application) {
        return true;
    }

    /**
     * A null next step from the host means this is the last step, so the host finishes setup
     * instead of switching.
     */
    public void goNext() {
        if (getActivity() instanceof StepHostActivity) {

            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                AbstractStepFragment nextStep = hostActivity.getNextStep();
                if (nextStep == null) {
                    hostActivity.finishSetup();
                } else {
                    hostActivity.goToStep(nextStep);
                }
            }

        }
    }

    /**
     * Navigates to the previous step unless navigation is locked.
     * <p/>
     * Subclasses may override <code>goPrevious</code> to change this behaviour.
     */
    public void goPrevious() {
        if (!isNavigationLocked()) {
            navigatePrevious();
        }
    }

    /**
     * Navigates back without checking the lock; when the host reports no previous step nothing
     * happens and the current step stays.
     */
    public void navigatePrevious() {
        if (getActivity() instanceof StepHostActivity) {

            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                AbstractStepFragment prevStep = hostActivity.getPreviousStep();
                if (prevStep != null) {
                    hostActivity.goToStep(prevStep);
                }
            }

        }
    }

    /**
     * Convenience method for showing or hiding the progress indicator
     */
    protected void setProgressVisible(boolean visible) {
        if (getActivity() instanceof StepHostActivity) {

            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.setProgressVisible(visible);
            }

        }
    }

    protected void setNavigationVisible(boolean visible) {
        if (getActivity() instanceof StepHostActivity) {

            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.setNavigationVisible(visible);
            }

        }
    }

    /**
     * The cast requires an AppCompatActivity host rather than a StepHostActivity; with no action
     * bar the call has no effect.
     */
    protected void setTitle(int titleId) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (getActivity() != null) {
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setTitle(titleId);
            }
        }
    }

    /**
     * Same as the resource overload but takes literal text.
     */
    protected void setTitle(String title) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (getActivity() != null) {
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setTitle(title);
            }
        }
    }

    protected void setSubtitle(int subTitleId) {
        if (getActivity() instanceof StepHostActivity) {
            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.setSubtitle(subTitleId);
            }
        }
    }

    protected void setNextButtonText(int textId) {
        if (getActivity() instanceof StepHostActivity) {
            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.setNextButtonText(textId);
            }
        }
    }

    protected void setPrevButtonText(int textId) {
        if (getActivity() instanceof StepHostActivity) {
            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.setPrevButtonText(textId);
            }
        }
    }

    protected void clearStepLayout() {
        if (getActivity() instanceof StepHostActivity) {
            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.clearStepLayout();
            }
        }

    }

    protected void prepareStep() {
        if (getActivity() instanceof StepHostActivity) {
            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.prepareStep();
            }
        }
    }

    protected void showLargeLayout() {
        if (getActivity() instanceof StepHostActivity) {
            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.showLargeLayout();
            }
        }
    }

    protected void showSmallLayout() {
        if (getActivity() instanceof StepHostActivity) {
            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.showSmallLayout();
            }
        }
    }

    public void showNextStep() {
        if (getActivity() instanceof StepHostActivity) {
            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.showNextStep();
            }
        }
    }

    protected void showStepFooter() {
        if (getActivity() instanceof StepHostActivity) {
            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.showStepFooter();
            }
        }
    }

    /**
     * Returns false when the host is not a StepHostActivity, so a caller such as
     * ChannelsStepFragment then labels its button as finish.
     */
    protected boolean hasNextStep() {
        boolean result = false;
        if (getActivity() instanceof StepHostActivity) {
            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                result = hostActivity.getNextStep() != null;
            }
        }

        return result;
    }

    protected boolean hasPreviousStep() {
        boolean result = false;
        if (getActivity() instanceof StepHostActivity) {
            StepHostActivity hostActivity = (StepHostActivity) getActivity();
            if (hostActivity != null) {
                result = hostActivity.getPreviousStep() != null;
            }
        }

        return result;
    }

    /**
     * Static pass-through, so static availability checks in subclasses can read the host's
     * setup-active state without an instance.
     */
    protected static boolean isInitialSetupActive() {
        return StepHostActivity.isInitialSetupActive();
    }

}
