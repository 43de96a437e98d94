/*
 * Shows a full-screen dialog before sign-up with links to the general conditions, privacy policy
 * and pre-contractual information, plus a commercial-info checkbox. show stores the login type and
 * resets the stored checkbox value. The action button (accept), the close icon and Back (both
 * reject) all go through dismiss(boolean), which sets the final commercial-info value, reports
 * validated and the type to the Listener, and then closes the dialog. The caller reads the choice
 * afterwards through getCommercialInfoValue.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.authentication;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.utils.UserConditionsHandler;

public class SignUpTermsAndConditionsFragment extends DialogFragment {

    private CheckBox commericalInfoCheckBox;
    private TextView contractualInformationTextView;
    private Button actionButton;

    // Other variables
    public View view;
    /**
     * Null when the fragment is built with the no-argument constructor, which the framework uses
     * when it recreates fragments; in that case results are not delivered.
     */
    public Listener listener;
    private ImageView closeImageView;
    private TextView privacyPolicyLongTextView;
    private TextView termsAndConditionsCompleteTextView;
    /**
     * Set by show and passed back unchanged in onConditionsResult.
     */
    private String authenticationType;
    /**
     * The committed checkbox choice: false after show, written into the checkbox in onResume, read
     * back in onPause, and set by dismiss according to whether the user accepted.
     */
    private boolean commercialInfoValue;

    public interface Listener {
        void onConditionsResult(final boolean validated, final String authenticationType);
    }

    public SignUpTermsAndConditionsFragment() {
        this(null);
    }

    public SignUpTermsAndConditionsFragment(Listener listener) {
        this.listener = listener;
        authenticationType = null;
        commercialInfoValue = false;
    }

    /**
     * Finds the privacy-policy phrase inside the long text, ignoring case, and turns its first
     * occurrence into a colored link that opens the policy PDF. If the phrase is missing, the text
     * is shown without a link. For example, in "Read our Privacy Policy" the phrase "privacy
     * policy" starts at 9 and the span covers 9 to 23.
     */
    private void configurePrivacyPolicyLongTextView() {

        String fullTextPrivacyPolicy = getString(R.string.privacy_policy_long_text);
        String linkableTextPrivacyPolicy = getString(R.string.privacy_policy);
        int startPositionPrivacyPolicy = fullTextPrivacyPolicy.toLowerCase().indexOf(linkableTextPrivacyPolicy.toLowerCase());

        SpannableString spannablePrivacyPolicy = new SpannableString(fullTextPrivacyPolicy);

        if (startPositionPrivacyPolicy != -1) {
            spannablePrivacyPolicy.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Drops any deferred clicks queued on the view, so a tap on the link does not
                    // also trigger them.
                    view.cancelPendingInputEvents();
                    UserConditionsHandler policyHandler = new UserConditionsHandler(getActivity(), UserConditionsHandler.PRIVACY_POLICY, UserConditionsHandler.PREMIUM);
                    policyHandler.startPdfActivity();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.agua_marina));
                }
            }, startPositionPrivacyPolicy, startPositionPrivacyPolicy + linkableTextPrivacyPolicy.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        privacyPolicyLongTextView.setText(spannablePrivacyPolicy);
        // Without LinkMovementMethod, the clickable spans would not receive taps.
        privacyPolicyLongTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Links the conditions phrase and the privacy-policy phrase in the same text; each search is
     * independent, ignores case, marks only its first match, and adds no span when there is no
     * match.
     */
    private void configureTermsAndConditionsCompleteText() {

        int startPositionConditionsLink = -1;
        int startPositionPrivacyPolicyLink = -1;
        String fullText = getString(R.string.sign_up_terms_and_conditions_conditions_text);
        String linkableConditionsText = getString(R.string.conditions_linkable_text);
        String privacyPolicyText = getString(R.string.privacy_policy);
        startPositionConditionsLink = fullText.toLowerCase().indexOf(linkableConditionsText.toLowerCase());
        SpannableString spannableText = new SpannableString(fullText);

        if (startPositionConditionsLink != -1) {
            spannableText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    view.cancelPendingInputEvents();
                    UserConditionsHandler handler = new UserConditionsHandler(getActivity(), UserConditionsHandler.GENERAL_CONDITIONS, UserConditionsHandler.PREMIUM);
                    handler.startPdfActivity();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.agua_marina));
                }
            }, startPositionConditionsLink, startPositionConditionsLink + linkableConditionsText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        startPositionPrivacyPolicyLink = fullText.toLowerCase().indexOf(privacyPolicyText.toLowerCase());
        if (startPositionPrivacyPolicyLink != -1) {
            spannableText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    view.cancelPendingInputEvents();
                    UserConditionsHandler policyHandler = new UserConditionsHandler(getActivity(), UserConditionsHandler.PRIVACY_POLICY, UserConditionsHandler.PREMIUM);
                    policyHandler.startPdfActivity();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.agua_marina));
                }
            }, startPositionPrivacyPolicyLink, startPositionPrivacyPolicyLink + privacyPolicyText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        termsAndConditionsCompleteTextView.setText(spannableText);
        termsAndConditionsCompleteTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Only an accepted dialog keeps the checkbox state; a rejection always records false, so a
     * cancelled dialog never carries an opt-in.
     */
    private void updateCheckboxesValues(boolean validated) {
        if (validated) {
            commercialInfoValue = commericalInfoCheckBox.isChecked();
        } else {
            commercialInfoValue = false;
        }
    }

    /**
     * The value is set before the listener runs, so code reacting to the result reads the final
     * commercial-info choice through getCommercialInfoValue.
     */
    public void dismiss(boolean validated) {
        updateCheckboxesValues(validated);
        if (listener != null) {
            listener.onConditionsResult(validated, authenticationType);
        }
        super.dismiss();
    }

    public Boolean getCommercialInfoValue() {
        return commercialInfoValue;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is routed through dismiss(false) instead of the default cancel, so the listener is
        // told about the rejection.
        final Dialog dialog = new Dialog(requireContext(), R.style.AppTheme_FullScreenDialogFragment) {
            @Override
            public void onBackPressed() {
                SignUpTermsAndConditionsFragment.this.dismiss(false);
            }
        };
        if (dialog.getWindow() != null) {
            // The title bar is removed here, before any content is set on the window.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout of the fragment
        view = inflater.inflate(R.layout.fragment_sign_up_terms_and_conditions, container, false);

        // Generate fragment views
        closeImageView = view.findViewById(R.id.close_imageView);
        // Closing counts as a rejection.
        closeImageView.setOnClickListener(v -> dismiss(false));

        privacyPolicyLongTextView = view.findViewById(R.id.privacy_policy_long_textView);
        configurePrivacyPolicyLongTextView();

        termsAndConditionsCompleteTextView = view.findViewById(R.id.terms_and_conditions_complete_textView);
        configureTermsAndConditionsCompleteText();

        commericalInfoCheckBox = view.findViewById(R.id.commercial_info_checkBox);

        contractualInformationTextView = view.findViewById(R.id.contractual_information_textView);
        contractualInformationTextView.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View view) {
                UserConditionsHandler handler = new UserConditionsHandler(getActivity(), UserConditionsHandler.PRECONTRACTUAL_INFO, UserConditionsHandler.PREMIUM);
                handler.startPdfActivity();
            }
        });

        actionButton = view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View view) {
                dismiss(true);
            }
        });

        // Return created view
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the stored value into the checkbox; since show resets it to false, each new showing
        // starts with the box unticked.
        commericalInfoCheckBox.setChecked(commercialInfoValue);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the current checkbox state so it is restored when the dialog resumes.
        commercialInfoValue = commericalInfoCheckBox.isChecked();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Stretches the window to full screen with a transparent background, so only the inflated
        // layout is visible.
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * The second parameter is used for the login type; the fragment tag is always the class's
     * simple name. The stored choice is reset each time the dialog is shown.
     */
    @Override
    public void show(FragmentManager manager, String authenticationType) {
        this.authenticationType = authenticationType;
        commercialInfoValue = false;
        super.show(manager, SignUpTermsAndConditionsFragment.class.getSimpleName());
    }

}
