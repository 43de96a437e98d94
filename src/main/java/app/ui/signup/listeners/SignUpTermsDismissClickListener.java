/*
 * Closes the sign-up terms and conditions fragment when the bound view is clicked, calling its
 * dismiss with false.
 */
package app.ui.signup.listeners;

public final class SignUpTermsDismissClickListener implements android.view.View.OnClickListener {
    public final com.dalvonex.appmovil.plataformaServicios.fragments.authentication.SignUpTermsAndConditionsFragment fragment;

    @java.lang.Override
    public final void onClick(android.view.View v) {
        fragment.dismiss(false);
    }

    public SignUpTermsDismissClickListener(final com.dalvonex.appmovil.plataformaServicios.fragments.authentication.SignUpTermsAndConditionsFragment fragment) {
        this.fragment = fragment;
    }
}
