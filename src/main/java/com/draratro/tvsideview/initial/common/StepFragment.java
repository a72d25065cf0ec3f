/*
 * Base class for one step of a multi-step flow hosted by a `StepActivity`. Subclasses give a step
 * id, accept and decline handlers, and optionally a content view, a final-step flag and a required
 * check. Navigation and button helpers ask the host for the previous or next step and forward UI
 * changes to it. Every helper does nothing when the fragment isn't attached to a `StepActivity`.
 */
package com.draratro.tvsideview.initial.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.phone.R;

public abstract class StepFragment extends SherlockFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // `createContentView` is consulted first. A null result keeps the default fragment view,
        // and any other view is wrapped in the shared settings layout's content frame. Subclasses
        // that override `onCreateView` bypass this wrapping.
        final View contentView = createContentView(inflater, container, savedInstanceState);
        final View fragView;

        if (contentView == null) {
            fragView = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            fragView = inflater.inflate(R.layout.new_settings_detailed_activity, container, false);
            FrameLayout flContentArea = (FrameLayout) fragView.findViewById(R.id.new_settings_detailed_content_area);
            flContentArea.addView(contentView);
        }

        return fragView;
    }

    /**
     * Default of null means no wrapped content. Subclasses override this to supply their body.
     */
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tells the host, once per creation, whether this step is the final one. `instanceof` is
        // false when the fragment is detached, so nothing is sent then.
        if (getActivity() instanceof StepActivity) {
            StepActivity delegate = (StepActivity) getActivity();
            if (delegate != null) {
                if (isFinalStep()) {
                    delegate.onFinalStep();
                } else {
                    delegate.onIntermediateStep();
                }
            }
        }

    }

    /**
     * Subclasses return true to have `onCreate` report the final step.
     */
    protected boolean isFinalStep() {
        return false;
    }

    public abstract String getStepId();

    protected abstract void onAccepted();

    protected abstract void onDeclined();

    /**
     * By default a decline request declines at once. Subclasses may override it to do nothing, so
     * that declining happens elsewhere.
     */
    protected void onDeclineRequested() {
        onDeclined();
    }

    /**
     * When this returns true, `advanceStep` does nothing, so the step must move on by some other
     * call.
     */
    protected boolean canSkip() {
        return false;
    }

    /**
     * Default says the step always applies. Subclasses narrow this using app settings.
     */
    public boolean isRequired(TvSideView app) {
        return true;
    }

    /**
     * With no previous step, the whole flow is exited instead of showing another step.
     */
    public void goBack() {
        if (getActivity() instanceof StepActivity) {
            StepActivity delegate = (StepActivity) getActivity();
            if (delegate != null) {
                StepFragment prevStep = delegate.getPreviousStep();

                if (prevStep == null) {
                    delegate.exitSteps();
                } else {
                    delegate.showStep(prevStep);
                }
            }
        }
    }

    public void advanceStep() {
        if (!canSkip()) {
            goNext();
        }
    }

    /**
     * With no next step nothing happens and the current step stays shown.
     */
    public void goNext() {
        if (getActivity() instanceof StepActivity) {
            StepActivity delegate = (StepActivity) getActivity();
            if (delegate != null) {
                StepFragment nextStep = delegate.getNextStep();
                if (nextStep != null) {
                    delegate.showStep(nextStep);
                }
            }
        }
    }

    public void setNextButtonVisible(boolean visible) {
        if (getActivity() instanceof StepActivity) {
            StepActivity delegate = (StepActivity) getActivity();
            if (delegate != null) {
                delegate.setNextButtonVisible(visible);
            }
        }
    }

    public void setBackButtonVisible(boolean visible) {
        if (getActivity() instanceof StepActivity) {
            StepActivity delegate = (StepActivity) getActivity();
            if (delegate != null) {
                delegate.setBackButtonVisible(visible);
            }
        }
    }

    /**
     * The activity is fetched once into `activity`, but the null check calls
     * `getSherlockActivity()` again. The title goes on the action bar only when one exists.
     */
    protected void setTitle(int titleId) {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (getSherlockActivity() != null) {
            ActionBar bar = activity.getSupportActionBar();
            if (bar != null) {
                bar.setTitle(titleId);
            }
        }
    }

    /**
     * Like the other label and button helpers below, this forwards a single call to the host and
     * is a no-op when detached.
     */
    protected void setHeaderText(int textId) {
        if (getActivity() instanceof StepActivity) {
            StepActivity delegate = (StepActivity) getActivity();
            if (delegate != null) {
                delegate.setHeaderText(textId);
            }
        }
    }

    protected void setPositiveLabel(int labelId) {
        if (getActivity() instanceof StepActivity) {
            StepActivity delegate = (StepActivity) getActivity();
            if (delegate != null) {
                delegate.setPositiveLabel(labelId);
            }
        }
    }

    protected void setNegativeLabel(int labelId) {
        if (getActivity() instanceof StepActivity) {
            StepActivity delegate = (StepActivity) getActivity();
            if (delegate != null) {
                delegate.setNegativeLabel(labelId);
            }
        }
    }

    protected void showNextButton() {
        if (getActivity() instanceof StepActivity) {
            StepActivity delegate = (StepActivity) getActivity();
            if (delegate != null) {
                delegate.showNextButton();
            }
        }
    }

    protected void hideNextButton() {
        if (getActivity() instanceof StepActivity) {
            StepActivity delegate = (StepActivity) getActivity();
            if (delegate != null) {
                delegate.hideNextButton();
            }
        }
    }

    protected void showBackButton() {
        if (getActivity() instanceof StepActivity) {
            StepActivity delegate = (StepActivity) getActivity();
            if (delegate != null) {
                delegate.showBackButton();
            }
        }
    }

    protected void hideBackButton() {
        if (getActivity() instanceof StepActivity) {
            StepActivity delegate = (StepActivity) getActivity();
            if (delegate != null) {
                delegate.hideBackButton();
            }
        }
    }

    /**
     * Returns false when detached, as well as when the host reports no previous step.
     */
    protected boolean hasPreviousStep() {

        boolean result = false;

        if (getActivity() instanceof StepActivity) {
            StepActivity sa = (StepActivity) getActivity();
            if (sa != null) {
                result = (sa.getPreviousStep() != null);
            }
        }

        return result;
    }

    /**
     * Mirrors `hasPreviousStep`, but checks the host's next step.
     */
    protected boolean hasNextStep() {

        boolean result = false;

        if (getActivity() instanceof StepActivity) {
            StepActivity sa = (StepActivity) getActivity();
            if (sa != null) {
                result = (sa.getNextStep() != null);
            }
        }

        return result;

    }

}
