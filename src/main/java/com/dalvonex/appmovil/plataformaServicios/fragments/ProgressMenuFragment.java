/*
 * Draws a step-progress footer with three parts: a bar whose width is currentStep/totalSteps of
 * the layout, a step label, and left and right buttons whose clicks go to a Listener. The setters
 * always store their values in fields. They touch views only when asked to animate, and then only
 * if the view exists, so the host can configure the fragment before onCreateView. onCreateView
 * applies the stored state through updateContent. updateViews runs the label, bar and button
 * refreshes under one delayed transition, so the changes animate together.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Context;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.utils.ConstraintLayoutUtils;

public class ProgressMenuFragment extends Fragment {
    public interface Listener {
        void onLeftButtonClick();
        void onRightButtonClick();
    }

    private Listener listener;

    private View view;

    private ImageView progressBarImageView;
    private TextView steptsTextView;
    private Button leftButton;
    private Button rightButton;

    /**
     * With the default 1 of 2 steps, the bar fills half the width.
     */
    private int currentStep = 1;
    private int totalSteps = 2;

    /**
     * An empty text hides the matching button in updateButtonsViews.
     */
    private String leftButtonText = "";
    private String rightButtonText = "";

    private boolean leftButtonEnabled = true;
    private boolean rightButtonEnabled = true;

    /**
     * Remembered so that updateContent can apply it again once the view is inflated.
     */
    private boolean visibility = true;

    // Constructor --------------------------------------------------

    public static ProgressMenuFragment newInstance() {
        return new ProgressMenuFragment();
    }

    // Control de datos ---------------------------------------------

    private void updateButtonsViews() {
        // Null checks allow calls before onCreateView has found the buttons.
        if (leftButton != null) {
            leftButton.setVisibility(leftButtonText.isEmpty() ? View.GONE : View.VISIBLE);
            leftButton.setEnabled(leftButtonEnabled);
            leftButton.setText(leftButtonText);
        }

        if (rightButton != null) {
            rightButton.setVisibility(rightButtonText.isEmpty() ? View.GONE : View.VISIBLE);
            rightButton.setEnabled(rightButtonEnabled);
            // On the last step the label is replaced by the finish string. The button is still
            // hidden if rightButtonText is empty, because visibility was set above from the stored
            // text.
            if (currentStep < totalSteps) {
                rightButton.setText(rightButtonText);
            } else {
                rightButton.setText(R.string.finish);
            }
        }
    }

    private void updateProgressBarWidth() {
        // With one step or fewer, the bar is made INVISIBLE, so it keeps its space in the layout.
        if (totalSteps > 1) {
            progressBarImageView.setVisibility(View.VISIBLE);
            // The float cast avoids integer division; step 2 of 4 gives a width percentage of 0.5
            // rather than 0.
            float percentage = (float) currentStep / (float) totalSteps;

            ConstraintSet constraintSet = new ConstraintSet();
            // Copies the root ConstraintLayout's current constraints, changes only the bar's
            // percent width, and applies them back.
            ConstraintLayoutUtils.safeClone(constraintSet, (ConstraintLayout) view);
            constraintSet.constrainPercentWidth(progressBarImageView.getId(), percentage);
            constraintSet.applyTo((ConstraintLayout) view);
        } else {
            progressBarImageView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateStepsTextView() {
        if (steptsTextView != null) {
            if (totalSteps > 1) {
                steptsTextView.setText(getString(R.string.progress_menu_steps_text, currentStep, totalSteps));
            } else {
                // With a single step the label is cleared instead of showing "1 of 1".
                steptsTextView.setText("");
            }
        }
    }

    private void updateViews() {
        if (view != null) {
            // Changes made by the three calls below are animated from the current layout state.
            TransitionManager.beginDelayedTransition((ViewGroup) view);
            updateStepsTextView();
            updateProgressBarWidth();
            updateButtonsViews();
        }
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void goNextStep() {
        // The step is clamped by setCurrentStep, so calling this on the last step leaves it there.
        setCurrentStep(currentStep + 1, true);
    }

    public boolean isLastStep() {
        return currentStep == totalSteps;
    }

    // Ciclo de vida ------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is checked before the parent fragment, so an activity listener takes
        // precedence. If neither implements Listener, attaching fails.
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        } else {
            throw new ClassCastException("La clase " + (context != null ? context.toString() : "") + " debe implementar la interfaz Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            return view;
        }

        // Reached only on the first call; later calls return the cached root above.
        view = inflater.inflate(R.layout.fragment_progress_menu, container, false);

        progressBarImageView = view.findViewById(R.id.progress_bar);
        steptsTextView = view.findViewById(R.id.steps_textView);
        leftButton = view.findViewById(R.id.left_button);
        rightButton = view.findViewById(R.id.right_button);

        leftButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLeftButtonClick();
            }
        });

        rightButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRightButtonClick();
            }
        });

        // Applies the fields set before inflation. Because view is now set, updateContent's final
        // updateViews refreshes everything.
        updateContent(currentStep, totalSteps, leftButtonText, rightButtonText);
        return view;
    }

    @Override
    public void onDetach() {
        // Cleared on detach, so button clicks after that are ignored by the null checks in the
        // click handlers.
        listener = null;
        super.onDetach();
    }

    // Interface ----------------------------------------------------

    public void setButtonsEnabled(boolean leftButtonEnabled, boolean rightButtonEnabled, boolean animation) {
        this.leftButtonEnabled = leftButtonEnabled;
        this.rightButtonEnabled = rightButtonEnabled;
        if (animation) {
            updateViews();
        }
    }

    public void setButtonsText(String leftButtonText, String rightButtonText, boolean animation) {
        // A null text becomes empty, which hides the button.
        this.leftButtonText = leftButtonText != null ? leftButtonText : "";
        this.rightButtonText = rightButtonText != null ? rightButtonText : "";
        if (animation) {
            updateViews();
        }
    }

    /**
     * Clamps to the range 0 to totalSteps using the current totalSteps. With totalSteps 3, a step
     * of 5 becomes 3 and -1 becomes 0, so totalSteps must be updated first through updateSteps.
     */
    public void setCurrentStep(int step, boolean animation) {
        if (step < 0) {
            currentStep = 0;
        } else if (step > totalSteps) {
            currentStep = totalSteps;
        } else {
            currentStep = step;
        }

        if (animation) {
            updateViews();
        }
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
        if (view != null) {
            view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stores steps and texts without animating, then refreshes the views once, so there is only
     * one transition.
     */
    public void updateContent(int currentStep, int totalSteps, String leftButtonText, String rightButtonText) {
        setVisibility(visibility);
        updateSteps(currentStep, totalSteps, false);
        setButtonsText(leftButtonText, rightButtonText, false);
        updateViews();
    }

    /**
     * Unlike setCurrentStep, this does not clamp, so a step greater than the total is kept as
     * given.
     */
    public void updateSteps(int currentStep, int totalSteps, boolean animation) {
        this.currentStep = currentStep;
        this.totalSteps = totalSteps;
        if (animation) {
            updateViews();
        }
    }
}
