/*
 * Shows an informative dialog with the email info text when the info view in the professional
 * person info fragment is tapped.
 */
package app.ui.fragments;

import android.view.View;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.fragments.MyProfessionalPersonInfoFragment;
import com.dalvonex.appmovil.utils.Common_operations;

public final class MyProfessionalEmailInfoClickListener implements View.OnClickListener {
    // parameters

    public final MyProfessionalPersonInfoFragment fragment;


    public MyProfessionalEmailInfoClickListener(MyProfessionalPersonInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The host activity and the string resource are read when the tap happens, so the text
        // follows the locale in effect at that moment.
        Common_operations.showInformativeDialog(
                fragment.getActivity()
                , fragment.getString(R.string.my_person_info_email_info_text)
        );
    }

}
