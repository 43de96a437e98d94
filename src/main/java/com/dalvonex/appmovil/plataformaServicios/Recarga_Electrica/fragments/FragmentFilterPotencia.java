/*
 * Lets the user pick a charging power on a SeekBar whose steps are the values fetched from the
 * ElectroMaps service. onAttach reads the stored preference, and onCreateView inflates the layout
 * once and enqueues the request. updateviews then sizes the bar to the list, places a label under
 * each step, moves the thumb to the step that matches the preference and attaches the listener.
 * Each later move sends the chosen value to the host Recarga_Filter_Activity through setPotencia.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Filter_Activity;
import com.dalvonex.appmovil.plataformaServicios.fragments.ContentAwareFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ElectroMapsApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentFilterPotencia extends ContentAwareFragment implements SeekBar.OnSeekBarChangeListener  {

    private View view;

    /**
     * Static, so it holds the last attached host for every instance of this class.
     */
    public static Recarga_Filter_Activity activity;

    private List<Double> potencias_list;
    /**
     * Current choice: the preference read in onAttach, then the value at the bar's position.
     */
    public Double potencia;

    private SeekBar barPotencia;
    public ViewGroup barcontainer;
    public ViewGroup barvalues;
    /**
     * Index of the step whose value matches the preference, or 0 if none does.
     */
    private int initprogress;

    public static FragmentFilterPotencia newInstance() {
        return new FragmentFilterPotencia();
    }

    public FragmentFilterPotencia() {
    }

    /**
     * The bar's range is 0 to size-1, one step per value, so four values give a max of 3. For each
     * step the thumb is moved there, and its center X places that step's label.
     */
    private void updateviews(){
        int tamanio = potencias_list.size();

        barPotencia.setMax(tamanio-1);
        for (int i = 0; i < tamanio; i++) {
            barPotencia.setProgress(i);
            Rect rect = barPotencia.getThumb().getBounds();
            int centro = rect.centerX();

            TextView textView = new TextView(activity);
            Double potval = potencias_list.get(i);
            // Step 0 is labelled with the all-values string; the other steps show the value cut to
            // whole kW, so 7.4 gives 7kW.
            if (i==0){
                textView.setText(activity.getString(R.string.recarga_all));
            }else {
                textView.setText("" + potval.intValue() + "kW");
            }
            textView.setId(i);
            textView.setTextSize(11);
            textView.setTextColor(Color.parseColor("#000000"));
            textView.setTypeface(null, Typeface.BOLD);
            // Values are matched by their Double string form, so a preference of 22.0 matches the
            // value 22.0.
            if (potval.toString().contentEquals(potencia.toString())){
                initprogress = i;
            }

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_BOTTOM, barPotencia.getId());
            // Margins are in pixels, measured from the thumb center: the last label starts 20 px
            // left of it with a right margin of 1, and the others start 15 px left of it with a
            // right margin of 5.
            if (i == (tamanio -1)) {
                //Margins centro top right bottom
                params1.setMargins(centro-20, 30, 1, 0);
            }else{
                params1.setMargins(centro-15, 30, 5, 0);
            }

            textView.setLayoutParams(params1);
            barvalues.addView(textView);

        }
        // The listener is attached only after the loop and the final positioning, so none of these
        // programmatic moves reach setPotencia.
        barPotencia.setProgress(initprogress);
        barPotencia.setOnSeekBarChangeListener(this);
        activity.showProgress(false);
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public void clearContent() {

    }

    /**
     * Moves the bar to step 0, the all entry. Once the listener is attached and the position
     * changes, this reports the first value.
     */
    public void ClearAll() {
        if ((barPotencia != null)){
            barPotencia.setProgress(0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Recarga_Filter_Activity) getActivity();
        // The preference is read here so that updateviews can place the thumb on it.
        potencia = activity.getPotenciaPreference();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reuses the first inflated view, so the values are fetched only once per instance.
        if (view != null) {
            return view;
        }
        initprogress = 0;
        activity.showProgress(true);
        view = inflater.inflate(R.layout.fragment_recarga_filter_potencia, container, false);
        barPotencia = view.findViewById(R.id.seekBar_potencia);
        barcontainer = view.findViewById(R.id.seleccion_potencia_container);
        barvalues = barcontainer.findViewById(R.id.bar_values);
        potencias_list = new ArrayList<>();

        ElectroMapsApi restClient = RestClient.get(RestClient.RestClientType.ELECTROMAPS);
        restClient.getFilterPotencia(activity.getlengua()).enqueue(new Callback<List<Double>>() {
            @Override
            public void onResponse(Call<List<Double>> call, Response<List<Double>> response) {
                // A response with an error body or a null body only hides the progress indicator;
                // the bar stays unbuilt.
                if ((response != null) && (response.errorBody() == null)) {
                    potencias_list = response.body();
                    if (potencias_list != null) {
                        updateviews();
                        return;
                    }
                }
                activity.showProgress(false);
            }

            @Override
            public void onFailure(Call<List<Double>> call, Throwable throwable) {
                activity.showProgress(false);
            }
        });
        return view;
    }

    //SeekBarChangeListener
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Guards the index; when it is out of range, the previous choice is sent again.
        if (progress < potencias_list.size()) {
            potencia = potencias_list.get(progress);
        }
        //Enviar el dato (potencia)
        activity.setPotencia(potencia);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
