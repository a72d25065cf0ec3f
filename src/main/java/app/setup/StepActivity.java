/*
 * Base activity for a multi-step flow. Subclasses fill an ordered list of step fragments in
 * defineSteps, and the activity shows one at a time in the stepsFragment container while owning
 * the shared buttons and layouts that the steps drive. currentStep is the only cursor: getNextStep
 * and getPreviousStep walk the list from it, skipping steps whose isAvailableFor returns false,
 * and showStep swaps the fragment and moves the cursor. Across recreation and configuration
 * changes only the current step id survives, and initSteps rebuilds the list and repositions the
 * cursor from it. Button clicks, the up arrow and back presses are all routed into the current
 * step's navigation methods.
 */
package app.setup;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.setup.steps.ChannelStepFragment;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class StepActivity extends ToolbarActivity implements View.OnClickListener {

    public LinearLayout secondaryLayout;
    public LinearLayout mainLayout;
    public LinearLayout loadingLayout;
    public Button nextButton;
    public Button backButton;
    public Button confirmButton;
    public RelativeLayout contentLayout;

    /**
     * Cursor into steps. It is null before the first step is shown, after removeStep, and when
     * restoreCurrentStep finds no match; getNextStep treats null as "before the first step".
     */
    public StepFragment currentStep;
    /**
     * Ordered step list, null until initSteps runs, which is skipped in demo mode, so every
     * navigation method tolerates null. Each initSteps call builds a new list.
     */
    public List<StepFragment> steps;

    /**
     * Called by initSteps with a fresh empty list; implementations call addStep in flow order.
     */
    public abstract void defineSteps();

    /**
     * Runs in onCreate after the views exist but before steps are built, so steps is still null at
     * this point.
     */
    public abstract void onStepsLoaded();

    /**
     * Called when no later available step exists, either from showFirstStep or from
     * StepFragment.moveToNextStep.
     */
    public abstract void onStepsFinished();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Step id saved by onSaveInstanceState. It is null on a fresh start, which makes
        // restoreCurrentStep a no-op so the flow starts at the first available step.
        String stepFromBundle = savedInstanceState != null ? savedInstanceState.getString(StepFragmentKeys.stepFragmentKey) : null;

        initViews();

        onStepsLoaded();

        // In demo mode no steps are built, leaving steps and currentStep null, so navigation calls
        // return null or fall back to the default handling.
        boolean isTest = AppConfig.IS_DEMO_MODE;
        if (!isTest) {
            initSteps(stepFromBundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // No step is shown yet (for example in demo mode), so there is nothing to rebuild.
        if (currentStep == null) {
            return;
        }

        // Re-inflates the layout for the new configuration, then replaces the step. The id is read
        // before removeStep clears currentStep, and that clearing is required because
        // restoreCurrentStep returns early while a step is still set.
        initViews();
        String step = currentStep.getStepId();
        removeStep(currentStep);
        initSteps(step);
    }

    /**
     * Inflates the layout and rebinds every view field and click listener, replacing the old views
     * when called again. backButton holds the view with the skipButton id and confirmButton the
     * view with the backButton id, and onClick relies on that pairing.
     */
    public final void initViews() {
        setContentView(R.layout.step_activity_layout);
        initToolbarAndTabs();
        ActionBar actionBar = getSupportActionBar();
        // The up arrow enabled here is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        contentLayout = findViewById(R.id.contentLayout);
        mainLayout = findViewById(R.id.mainLayout);

        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        secondaryLayout = findViewById(R.id.secondaryLayout);

        loadingLayout = findViewById(R.id.loadingLayout);
        backButton = findViewById(R.id.skipButton);
        backButton.setOnClickListener(this);

        confirmButton = findViewById(R.id.backButton);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Rebuilds the list, places the cursor just before the restored step, then shows the next
     * available step. Example: with steps A, B, C and step "B", restoreCurrentStep leaves
     * currentStep at A, so showFirstStep shows B. With a null id the cursor stays null and the
     * first available step is shown.
     */
    public final void initSteps(String step) {
        steps = new ArrayList<>();
        defineSteps();
        restoreCurrentStep(step);
        showFirstStep();
    }

    public void showSecondaryLayout() {
        if (secondaryLayout != null) {
            secondaryLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideSecondaryLayout() {
        if (secondaryLayout != null) {
            secondaryLayout.setVisibility(View.GONE);
        }
    }

    public void showMainLayout() {
        if (mainLayout != null) {
            mainLayout.setVisibility(View.VISIBLE);
        }

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void showLoadingLayout() {
        if (mainLayout != null) {
            mainLayout.setVisibility(View.GONE);
        }

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each confirm and back setter does nothing before initViews has bound its button.
     */
    public void showConfirmButton() {
        if (confirmButton == null) {
            return;
        }

        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the button's space in the layout, unlike the GONE used for secondaryLayout.
     */
    public void hideConfirmButton() {
        if (confirmButton == null) {
            return;
        }

        confirmButton.setVisibility(View.INVISIBLE);
    }

    public void setConfirmEnabled(boolean enabled) {
        if (confirmButton == null) {
            return;
        }

        confirmButton.setEnabled(enabled);
    }

    public void setConfirmInputType() {
        if (confirmButton == null) {
            return;
        }

        confirmButton.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public void setConfirmText(int resId) {
        if (confirmButton == null) {
            return;
        }

        confirmButton.setText(resId);
    }

    public void setConfirmTextSize(float size) {
        if (confirmButton == null) {
            return;
        }

        // The size is taken in raw pixels, not scaled sp.
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void showBackButton() {
        if (backButton == null) {
            return;
        }

        backButton.setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {
        if (backButton == null) {
            return;
        }

        backButton.setVisibility(View.INVISIBLE);
    }

    public void setBackInputType() {
        if (backButton == null) {
            return;
        }

        backButton.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public void setBackText(int resId) {
        if (backButton == null) {
            return;
        }

        backButton.setText(resId);
    }

    public void setBackTextSize(float size) {
        if (backButton == null) {
            return;
        }

        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setBackEnabled(boolean enabled) {
        if (backButton == null) {
            return;
        }

        backButton.setEnabled(enabled);
    }

    public void disableNextButton() {
        if (nextButton != null) {
            nextButton.setEnabled(false);
        }
    }

    public void enableNextButton() {
        if (nextButton != null) {
            nextButton.setEnabled(true);
        }
    }

    public void setContentBackgroundColor(int color) {
        if (contentLayout == null) {
            return;
        }

        contentLayout.setBackgroundColor(color);
    }

    public void setNextText(int resId) {
        if (nextButton == null) {
            return;
        }

        // Forces upper-case display of whatever string resId names.
        nextButton.setAllCaps(true);
        nextButton.setText(resId);
    }


    // Steps logic
    @Nullable
    public StepFragment getCurrentStep() {
        return currentStep;
    }

    /**
     * Returns the first available step after currentStep. It returns null when none remains, or
     * when the list is missing, empty or does not contain currentStep.
     */
    @Nullable
    public StepFragment getNextStep() {
        if (steps == null) {
            return null;
        }

        if (steps.isEmpty()) {
            return null;
        }

        // With no cursor, the first step is returned if it is available. Otherwise the cursor is
        // moved onto it and the search repeats from there, so this call can change currentStep.
        // Example: A unavailable and B available, so currentStep becomes A and B is returned.
        if (getCurrentStep() == null) {
            if (steps.get(0).isAvailableFor(this)) {
                return steps.get(0);
            }
            else {
                setCurrentStep(steps.get(0));
                return getNextStep();
            }
        }

        int index = steps.indexOf(currentStep);
        // current step has not been registered
        if (index < 0) {
            return null;
        }

        // Advances at least once and skips unavailable steps; running past the end means the flow
        // is finished.
        do {
            index++;
            if (index >= steps.size()) {
                return null;
            }
        }
        while (!steps.get(index).isAvailableFor(this));

        return steps.get(index);
    }

    /**
     * Acts only on a fresh list with no cursor. The last step whose id equals step becomes
     * current, then the cursor moves back to the previous available step so the following
     * getNextStep lands on the restored step. If no id matches, the cursor stays null.
     */
    public final void restoreCurrentStep(String step) {
        if (currentStep != null || step == null || steps == null) {
            return;
        }

        for (StepFragment aStep : steps) {
            if (aStep == null) {
                continue;
            }

            if (step.equals(aStep.getStepId())) {
                currentStep = aStep;
            }
        }

        // On the first step, getPreviousStep returns null, so the cursor clears and the first step
        // is shown again.
        setCurrentStep(getPreviousStep());
    }

    /**
     * Returns the nearest available step before currentStep by searching backwards. It returns
     * null at the start of the list, or when currentStep is absent or unregistered, and unlike
     * getNextStep it never moves the cursor.
     */
    @Nullable
    public StepFragment getPreviousStep() {
        if (steps == null) {
            return null;
        }

        if (steps.isEmpty()) {
            return null;
        }

        if (getCurrentStep() == null) {
            return null;
        }

        int index = steps.indexOf(currentStep);

        // current step has not been registered
        if (index < 0) {
            return null;
        }

        for (int previousIndex = index - 1; previousIndex >= 0; previousIndex--) {
            if (steps.get(previousIndex).isAvailableFor(this)) {
                return steps.get(previousIndex);
            }
        }

        return null;
    }

    /**
     * The transaction is only scheduled, yet currentStep moves at once. commitAllowingStateLoss
     * avoids an exception when this is called after the state was saved, at the cost of the change
     * possibly being lost on restore.
     */
    public void showStep(@NonNull StepFragment step) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.stepsFragment, step);
        ft.commitAllowingStateLoss();
        setCurrentStep(step);
    }

    /**
     * Shows whatever getNextStep finds from the current cursor, or finishes the flow at once when
     * there is nothing to show.
     */
    public final void showFirstStep() {
        StepFragment nextStep = getNextStep();
        if (nextStep != null) {
            showStep(nextStep);
        }
        else {
            onStepsFinished();
        }
    }

    /**
     * Requires steps to be non-null, so it works only from initSteps onward, typically inside
     * defineSteps.
     */
    public void addStep(StepFragment step) {
        steps.add(step);
    }

    /**
     * Clears the cursor whichever step is passed.
     */
    public void removeStep(StepFragment step) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(step);
        ft.commitAllowingStateLoss();
        currentStep = null;
    }

    public final void setCurrentStep(StepFragment step) {
        currentStep = step;
    }

    /**
     * On API 33 and later, back on a ChannelStepFragment whose isStepEnabled is true only
     * refreshes its channels and keeps this callback. Every other case unregisters the callback,
     * so the dispatcher stops delivering to it, and then runs the activity's back handling.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    @Override
    public OnBackInvokedCallback getBackCallback() {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {

                StepFragment step = getCurrentStep();

                if (step instanceof ChannelStepFragment) {
                    ChannelStepFragment channelStepFragment = (ChannelStepFragment) step;

                    if (channelStepFragment.isStepEnabled()) {
                        channelStepFragment.refreshChannels();
                    } else {
                        getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                        dispatchBackPressForStep(StepActivity.this);
                    }
                } else {
                    getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                    dispatchBackPressForStep(StepActivity.this);
                }
            }
        };
    }


    /**
     * Static entry point that lets the anonymous callback reach the private handleBackPress.
     */
    public static void dispatchBackPressForStep(StepActivity activity) {
        activity.handleBackPress();
    }

    /**
     * Saves only the step id; initSteps rebuilds the fragment list itself on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (currentStep == null) {
            return;
        }

        outState.putString(StepFragmentKeys.stepFragmentKey, currentStep.getStepId());
    }

    /**
     * Up arrow: returns false without navigating when there is no step, the step consumes back
     * presses, or the list is empty. On the first step it runs the normal back handling; otherwise
     * it moves back one step and still passes the item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            if (getCurrentStep() == null) {
                return false;
            }

            if (getCurrentStep().consumesBackPress()) {
                return false;
            }

            if (steps == null || steps.isEmpty()) {
                return false;
            }

            if (getCurrentStep().equals(steps.get(0))) {
                onBackPressed();
                return false;
            }

            getCurrentStep().moveToPreviousStep();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to whichever fragment sits in the step container before the superclass
        // sees them.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.stepsFragment);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With no step or no earlier available step, the default back handling runs, and a consuming
     * step swallows the press. Otherwise the flow steps back only while the loading layout is
     * visible, which is the layout shown for steps whose usesMainLayout is false; steps on the
     * main layout fall through to the default back handling.
     */
    private void handleBackPress() {
        if (getCurrentStep() == null) {
            super.onBackPressed();
            return;
        }

        if (getCurrentStep().consumesBackPress()) {
            return;
        }

        if (getPreviousStep() == null) {
            super.onBackPressed();
            return;
        }

        if (loadingLayout.getVisibility() == View.VISIBLE) {
            getCurrentStep().onBackClicked();
            getCurrentStep().moveToPreviousStep();

            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * The nextButton view and the view with the backButton id (held in confirmButton) both
     * advance. The skipButton view (held in backButton) goes back. In each case the step's click
     * hook runs before the navigation call.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextButton:
            case R.id.backButton:
                if (getCurrentStep() != null) {
                    getCurrentStep().onNextClicked();
                    getCurrentStep().moveToNextStep();
                }
                break;
            case R.id.skipButton:
                if (getCurrentStep() != null) {
                    getCurrentStep().onBackClicked();
                    getCurrentStep().goToPreviousStep();
                }
                break;
        }
    }

}
