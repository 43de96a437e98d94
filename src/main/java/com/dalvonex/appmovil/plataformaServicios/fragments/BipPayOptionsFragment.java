package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayQRCodeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;
import com.google.android.material.card.MaterialCardView;

import java.util.Map;

/**
 * Fragmento para mostrar las opciones de menú de los servicios del menú de BIP!pay por Drive.
 */
public class BipPayOptionsFragment extends DialogFragment {
    private static final String VIEW_ID_KEY = "viewId"; // clave para viewId de fragmento
    private static final int DEFAULT_VIEW_ID = R.layout.fragment_bip_pay_options;
    public static final String TAG = BipPayOptionsFragment.class.getSimpleName();

    private BaseActivity baseActivity;                  // activity base personalizable
    private View view;                                  // vista principal
    private int viewId;                                 // identificador para la vista del fragmento
    private MaterialCardView serviceAreasCardView;      // opción de menú para el servicio de Áreas de Servicio
    private TextView serviceAreasTextView;              // texto de la opción de menú para el servicio de Áreas de Servicio
    private MaterialCardView serviceFuelCardView;       // opción de menú para el servicio de Estaciones de servicio
    private TextView serviceFuelTextView;               // texto de la opción de menú para el servicio de Estaciones de servicio
    private MaterialCardView bipPayCardView;            // opción de menú para el servicio de PayByD

    /***************************** CONSTRUCTORES E INICIALIZADORES *****************************/

    public BipPayOptionsFragment() {
        // required public empty constructor
    }

    /**
     * Constructor por defecto.
     * @return Una nueva instancia del fragmento BipPayOptionsFragment.
     */
    public static BipPayOptionsFragment newInstance() {
        return newInstance(DEFAULT_VIEW_ID);
    }

    /**
     * Constructor con una vista específica.
     * @param viewId Identificador para el layout de la vista que queremos inflar.
     * @return Una nueva instancia del fragmento BipPayOptionsFragment.
     */
    public static BipPayOptionsFragment newInstance(Integer viewId) {
        BipPayOptionsFragment fragment = new BipPayOptionsFragment();

        Bundle arguments = new Bundle();
        // A null viewId falls back to the default layout, so the bundle always holds a valid
        // layout id.
        arguments.putInt(VIEW_ID_KEY, viewId != null ? viewId : DEFAULT_VIEW_ID);
        fragment.setArguments(arguments);

        return fragment;
    }

    /** Se ejecuta al cargar el fragmento. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // sacamos argumentos
        Bundle arguments = getArguments();

        // The host activity must be a BaseActivity. onCreateView reads its personalizacion
        // colours, and any other host fails here with a ClassCastException.
        baseActivity = (BaseActivity) getActivity();
        // inicializamos el id de la vista
        if(arguments != null) {
            // If the arguments lack the key, the default layout is used, the same as when there
            // are no arguments at all.
            viewId = arguments.containsKey(VIEW_ID_KEY) ? arguments.getInt(VIEW_ID_KEY) : DEFAULT_VIEW_ID;
        } else {
            viewId = DEFAULT_VIEW_ID;
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back is routed through the fragment's dismiss() rather than the plain dialog cancel, so
        // the fragment manager also removes this fragment.
        return new Dialog(requireContext(), R.style.AppTheme_BipPayOptionsFragment) {
            @Override
            public void onBackPressed() {
                BipPayOptionsFragment.this.dismiss();
            }
        };
    }

    /** Se ejecuta para crear la vista cada vez que se crea. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // sacamos la vista inflada
        if(view != null) {
            // A view inflated earlier is detached from its old parent and returned. Its listeners
            // and colours are already set, so they are not configured twice.
            if(view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
        view = inflater.inflate(viewId, container, false);
        // sacamos las opciones de menú
        serviceAreasCardView = view.findViewById(R.id.service_rest_areas_cardView);
        serviceAreasTextView = view.findViewById(R.id.service_rest_areas_textView);
        serviceFuelCardView = view.findViewById(R.id.service_fuel_station_cardView);
        serviceFuelTextView = view.findViewById(R.id.service_fuel_station_textView);
        bipPayCardView = view.findViewById(R.id.main_menu_bip_cardView);

        // configuramos la opcion de cerrar el dialogo al clickar en la opción de menu bip!pay
        bipPayCardView.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.frgbppaystage).setBackgroundColor(baseActivity.personalizacion.getBDpayColorStage());

        final TextView titulobp=view.findViewById(R.id.title_textView);
        final TextView subtitulobp=view.findViewById(R.id.subtitle_textView);
        final TextView txqrlink=view.findViewById(R.id.txqrlink);
        // The layout text for txqrlink must be plain text without styling, since getText() is cast
        // to String here.
        String texto = (String) txqrlink.getText();
        SpannableString sbptxqr= new SpannableString(texto);
        // The underline spans the whole text, from index 0 to its length.
        UnderlineSpan spanir = new UnderlineSpan();sbptxqr.setSpan(spanir, 0, sbptxqr.length(), 0);
        txqrlink.setTextColor(baseActivity.personalizacion.getBDPayColortexto());
        txqrlink.setText(sbptxqr);
        txqrlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackableActivity.tolog("CLICK PIN OLVIDADO");
                NavigationHandler.startActivityAnimatedFromMenu(baseActivity,
                        MyPaymentMethodsActivity.class, null, false, false, 0);
            }
        });

        titulobp.setTextColor(baseActivity.personalizacion.getBDPayColortexto());
        subtitulobp.setTextColor(baseActivity.personalizacion.getBDPayColortexto());
        // The two service cards share the same background tint, and their icons share the same
        // icon tint below.
        serviceAreasCardView.setBackgroundTintList(baseActivity.personalizacion.getStatelist(baseActivity.personalizacion.getBDPayColorFondobolas()));
        serviceFuelCardView.setBackgroundTintList(baseActivity.personalizacion.getStatelist(baseActivity.personalizacion.getBDPayColorFondobolas()));
        ImageView imgareas= serviceAreasCardView.findViewById(R.id.imgareas);
        ImageView imgfuel= serviceFuelCardView.findViewById(R.id.imgfuel);
        imgareas.setImageTintList(baseActivity.personalizacion.getStatelist(baseActivity.personalizacion.getBDPayColoriconobolas()));
        imgfuel.setImageTintList(baseActivity.personalizacion.getStatelist(baseActivity.personalizacion.getBDPayColoriconobolas()));
        serviceAreasTextView.setTextColor(baseActivity.personalizacion.getBDPayColorTextobolas());
        serviceFuelTextView.setTextColor(baseActivity.personalizacion.getBDPayColorTextobolas());

        // actualizamos las vistas en función de la configuración de la app
        updateViews();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // cargamos una vista a fullscreen para el dialog
        final Dialog dialog = getDialog();
        // getDialog() or its window can be null, for example when the fragment is not shown as a
        // dialog. The layout is then left untouched.
        if(dialog != null && dialog.getWindow() != null) {
            // Full-screen size with a transparent window background lets the layout's own stage
            // colour fill the screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**************************************** METODOS ****************************************/

    /**
     * Método que abre la activity del lector de códigos QR para los servicios de Áreas de Servicio y Estaciones de servicio.
     * @param serviceType Tipo de servicio.
     */
    private void startQRCodeActivity(String serviceType) {
        Bundle extras = new Bundle();
        // The serviceType value is the same key ("restauracion" or "gasolineras") used to look up
        // the service state in updateViews().
        extras.putString(BipPayQRCodeActivity.SERVICE_TYPE_KEY, serviceType);
        NavigationHandler.startActivityAnimated(getActivity(), BipPayQRCodeActivity.class, extras);
    }

    /**
     * Método que activa o inactiva cada componente según el estado del servicio.
     * @param state          La configuración del estado del Servicio.
     * @param materialCardView El componente principal  de la subopción del servicio.
     * @param textView        El componente de texto de la subopción del servicio.
     * @param onClickListener El listener que define las acciones a ejecutar al clicar sobre la subopción del servicio.
     */
    private void updateServiceBasedOnState(AppConfiguration.ConfigStates state, MaterialCardView materialCardView, TextView textView, @Nullable View.OnClickListener onClickListener) {
        // A state that is null, for instance a service missing from the map, counts as disabled
        // like any state other than ACTIVE.
        boolean isEnabled = state == AppConfiguration.ConfigStates.ACTIVE;

        if(materialCardView != null) {
            // A disabled option is drawn at half opacity and gets a null listener, so a listener
            // from an earlier active state is removed.
            materialCardView.setAlpha(isEnabled ? 1f : 0.5f);
            materialCardView.setOnClickListener(isEnabled ? onClickListener : null);
        }
        if(textView != null) {
            textView.setAlpha(isEnabled ? 1f : 0.5f);
            textView.setOnClickListener(isEnabled ? onClickListener : null);
        }
    }

    /**
     * Método que repinta las vistas de las opciones de menú según sea la configuración del estado de los servicios.
     */
    public void updateViews() {
        // This can be called from outside to refresh the options. It does nothing until the view
        // has been inflated.
        if(view == null) return;

        // With no cached configuration or no services map, the options keep their current alpha
        // and listeners.
        AppConfiguration configuration = CachedData.getInstance(getContext()).getAppConfiguration();
        if(configuration != null) {
            Map<String, AppConfiguration.ConfigStates> services = configuration.getServicesMap();
            if(services != null) {
                // The map keys "gasolineras" and "restauracion" match the serviceType values
                // passed to the QR activity by the listeners below.
                updateServiceBasedOnState(services.get(HomeMenuHandler.GASOLINERAS), serviceFuelCardView, serviceFuelTextView, serviceFuelClickListener);
                updateServiceBasedOnState(services.get(HomeMenuHandler.AREAS_SERVICIO), serviceAreasCardView, serviceAreasTextView, serviceAreasClickListener);
            }
        }
    }

    /**
     * Muestra el diálogo usando {@link #TAG} como etiqueta.
     */
    public void show(FragmentManager fragmentManager) {
        // Using the fixed TAG lets the shown dialog be looked up later with findFragmentByTag.
        super.show(fragmentManager, TAG);
    }

    /************************************* LISTENERS *************************************/

    /** Acciones a realizar cuando clicamos en la subopción de menú del servicio de Área de Servicios. */
    private final SlowClickListener serviceAreasClickListener = new SlowClickListener() {
        @Override
        public void onSlowClick(View v) {
            startQRCodeActivity(HomeMenuHandler.AREAS_SERVICIO);
        }
    };

    /** Acciones a realizar cuando clicamos en la subopción de menú del servicio de Estación de servicio. */
    private final SlowClickListener serviceFuelClickListener = new SlowClickListener() {
        @Override
        public void onSlowClick(View v) {
            startQRCodeActivity(HomeMenuHandler.GASOLINERAS);
        }
    };
}
