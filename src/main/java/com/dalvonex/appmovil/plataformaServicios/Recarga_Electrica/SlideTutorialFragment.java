/*
 * Holds one tutorial page whose view is inflated from a single shared layout the first time it is
 * requested and returned as-is on later requests. The step number is set by the host activity
 * before the page is shown.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;

import app.common.base.strings.DebugLog;

public class SlideTutorialFragment extends Fragment {

    private View view;
    private Recarga_Tutorial_Activity activity;
    public int idStep;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a Recarga_Tutorial_Activity; any other host makes this cast throw a
        // ClassCastException.
        activity = (Recarga_Tutorial_Activity) getActivity();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Returns the already-inflated view when the pager rebuilds the page, so the layout is
        // inflated only once per fragment instance.
        if (view != null) {
            return view;
        }

        Recarga_Tutorial_Activity.tolog(DebugLog.startMessage("FRG SLIDE CREATE ID").append(idStep).toString());

        view = inflater.inflate(R.layout.fragment_recarga_tutorial, container, false);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    private void tolog(String message) {
        Recarga_Tutorial_Activity.tolog("FRG TUTORIAL" + message);
    }

    /**
     * Called before the fragment is added to the pager list; it only stores the number and logs
     * it.
     */
    public void setIdStep(int idStep){

        this.idStep = idStep;

        tolog(DebugLog.formatMessage("SET ID",idStep));

    }


}
