/*
 * Base class for one screen of a StepActivity flow. On creation it configures the host's shared
 * layouts and background and reports a screen view, and its small forwarding methods pass button
 * and title changes to the host. Navigation methods ask the host for the next or previous
 * available step and show it, so the host's step list and currentStep remain the single record of
 * position. Every forwarding method does nothing when the fragment is detached or hosted by
 * another activity type.
 */
package app.setup;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActivityLogger;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;

public abstract class StepFragment extends Fragment {

    /**
     * Run by the host's click handler just before moveToNextStep.
     */
    @CallSuper
    public abstract void onNextClicked();

    /**
     * Run before moving back, from the skipButton click and from back presses while the loading
     * layout is visible.
     */
    @CallSuper
    public abstract void onBackClicked();

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Outside a StepActivity none of the setup below happens, including the screen report.
        if (!(getActivity() instanceof StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity )getActivity();
        if (stepFragmentActivity == null) {
            return;
        }

        stepFragmentActivity.showSecondaryLayout();

        // This choice also affects back presses: StepActivity only steps back while the loading
        // layout is visible, which is the default here.
        if (usesMainLayout()) {
            stepFragmentActivity.showMainLayout();
        }
        else {
            stepFragmentActivity.showLoadingLayout();
        }

        // The color is resolved through the host activity, which the checks above guarantee is
        // attached.
        final int accentColor = getAccentColor();
        stepFragmentActivity.setContentBackgroundColor(accentColor);

        ActivityLogger.getInstance().reportScreenView(getScreenId(), ExecuteType.initial);
    }

    @NonNull
    public abstract ScreenID getScreenId();

    /**
     * Must stay the same across recreation, because StepActivity saves it and matches it with
     * equals to restore position.
     */
    public abstract String getStepId();

    /**
     * When true, StepActivity's back and up handling stop without navigating.
     */
    public  boolean consumesBackPress() {
        return false;
    }

    /**
     * false selects the loading layout in onCreate.
     */
    public boolean usesMainLayout() {
        return false;
    }

    /**
     * This and the setters below forward to the same-named StepActivity method when hosted by one,
     * and otherwise do nothing.
     */
    public void showConfirmButton() {
        if (!(getActivity() instanceof StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity )getActivity();
        if (stepFragmentActivity == null) {
            return;
        }

        stepFragmentActivity.showConfirmButton();
    }

    public void hideConfirmButton() {
        if (!(getActivity() instanceof StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity )getActivity();
        if (stepFragmentActivity != null) {
            stepFragmentActivity.hideConfirmButton();
        }
    }

    /**
     * Makes the host's backButton field visible; that field holds the view found by the skipButton
     * id.
     */
    public void showNextButton() {
        if (!(getActivity() instanceof StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity )getActivity();
        if (stepFragmentActivity == null) {
            return;
        }

        stepFragmentActivity.showBackButton();
    }

    public void hideBackButton() {
        if (!(getActivity() instanceof StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity )getActivity();
        if (stepFragmentActivity != null) {
            stepFragmentActivity.hideBackButton();
        }
    }

    public void setConfirmInputType() {
        if (!(getActivity() instanceof StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity )getActivity();
        if (stepFragmentActivity != null) {
            stepFragmentActivity.setConfirmInputType();
        }
    }

    public void setConfirmText(@StringRes int resId) {
        if (!(getActivity() instanceof StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity )getActivity();
        if (stepFragmentActivity != null) {
            stepFragmentActivity.setConfirmText(resId);
        }
    }

    public void setConfirmTextSize(float size) {
        if (!(getActivity() instanceof StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity )getActivity();
        if (stepFragmentActivity != null) {
            stepFragmentActivity.setConfirmTextSize(size);
        }
    }

    public void setConfirmEnabled(boolean enabled) {
        if (!(getActivity() instanceof StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity )getActivity();
        if (stepFragmentActivity != null) {
            stepFragmentActivity.setConfirmEnabled(enabled);
        }
    }

    public void setBackInputType() {
        if (!(getActivity() instanceof StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity )getActivity();
        if (stepFragmentActivity != null) {
            stepFragmentActivity.setBackInputType();
        }
    }

    public void setBackText(@StringRes int resId) {
        if (!(getActivity() instanceof StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity )getActivity();
        if (stepFragmentActivity != null) {
            stepFragmentActivity.setBackText(resId);
        }
    }

    public void setBackTextSize(float size) {
        if (!(getActivity() instanceof StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity )getActivity();
        if (stepFragmentActivity != null) {
            stepFragmentActivity.setBackTextSize(size);
        }
    }

    public void setBackEnabled(boolean enabled) {
        if (!(getActivity() instanceof StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity )getActivity();
        if (stepFragmentActivity != null) {
            stepFragmentActivity.setBackEnabled(enabled);
        }
    }

    public void disableNextButton() {
        if (!(getActivity() instanceof  StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity)getActivity();
        if (stepFragmentActivity != null) {
            stepFragmentActivity.disableNextButton();
        }
    }

    public void enableNextButton() {
        if (!(getActivity() instanceof  StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity)getActivity();
        if (stepFragmentActivity != null) {
            stepFragmentActivity.enableNextButton();
        }
    }

    public void setNextText(@StringRes int resId) {
        if (!(getActivity() instanceof  StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity)getActivity();
        if (stepFragmentActivity != null) {
            stepFragmentActivity.setNextText(resId);
        }
    }

    /**
     * Does nothing when detached or when the host has no support action bar.
     */
    public void setActionBarTitle(int resId) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (getActivity() != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(resId);
            }
        }
    }

    public void setActionBarTitle(String title) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (getActivity() != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * Asks the host for the next available step and shows it; when none is left, the host's
     * onStepsFinished runs instead.
     */
    public void moveToNextStep() {
        if (!(getActivity() instanceof  StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity)getActivity();
        if (stepFragmentActivity == null) {
            return;
        }

        StepFragment nextStep = stepFragmentActivity.getNextStep();
        if (nextStep != null) {
            stepFragmentActivity.showStep(nextStep);
        }
        else {
            stepFragmentActivity.onStepsFinished();
        }
    }

    public void goToPreviousStep() {
        moveToPreviousStep();
    }

    /**
     * At the first available step there is nothing earlier, so the call leaves the current step in
     * place.
     */
    public void moveToPreviousStep() {
        if (!(getActivity() instanceof  StepActivity)) {
            return;
        }

        StepActivity stepFragmentActivity = (StepActivity)getActivity();
        if (stepFragmentActivity == null) {
            return;
        }

        StepFragment previousStep = stepFragmentActivity.getPreviousStep();
        if (previousStep != null) {
            stepFragmentActivity.showStep(previousStep);
        }
    }

    /**
     * Can move the host's cursor as a side effect, because getNextStep sets it to the first step
     * when the cursor is null and that step is unavailable.
     */
    public boolean hasNextStep() {
        if (!(getActivity() instanceof  StepActivity)) {
            return false;
        }

        StepActivity stepFragmentActivity = (StepActivity)getActivity();
        if (stepFragmentActivity == null) {
            return false;
        }

        return stepFragmentActivity.getNextStep() != null;
    }

    public boolean hasPreviousStep() {
        if (!(getActivity() instanceof  StepActivity)) {
            return false;
        }

        StepActivity stepFragmentActivity = (StepActivity)getActivity();
        if (stepFragmentActivity == null) {
            return false;
        }

        return stepFragmentActivity.getPreviousStep() != null;
    }

    // You can check here if the step should be available to specific activities
    public boolean isAvailableFor(Activity activity) {
        // The default keeps every step; returning false makes getNextStep and getPreviousStep skip
        // this step in both directions.
        return true;
    }

    /**
     * Needs an attached fragment, since the color is resolved through the host activity.
     */
    public int getAccentColor() {
        return ContextCompat.getColor(getActivity(), R.color.accent_color_default);
    }
}
