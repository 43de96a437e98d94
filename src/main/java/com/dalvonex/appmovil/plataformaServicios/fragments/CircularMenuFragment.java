package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.RecargaActiva;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.TitledImageByD;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterBSM;
import com.dalvonex.appmovil.plataformaServicios.uiModels.MenuItem;
import com.dalvonex.appmovil.utils.ConstraintLayoutUtils;
import com.dalvonex.appmovil.utils.PersonalizationApp;

import app.ui.fragments.MenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CircularMenuFragment extends Fragment {
    /**
     * Multiplies the sum of the center and border button widths. With widths as diameters, 0.5
     * would put ring buttons exactly touching the center one, so 0.55 leaves a gap of 5% of that
     * sum.
     */
    public static final double ITEM_RADIUS = 0.55;

    public static final int FIRST_INDEX = 0;
    private static final int ITEM_ANIMATION_DURATION = 300;
    private static final int ITEM_ANIMATION_DELAY = 200;

    private View view;

    private List<MenuItem> menuItems;
    private List<TitledImageByD> menuItemsViews;
    private MenuActivity menuActivity;

    // Tamaño del botón central, después de haber terminado de dibujar la pantalla.
    private int centerViewSize;
    // Tamaño de los botones de alrededor, después de haber terminado de dibujar la pantalla.
    private int borderViewSize;



    public static CircularMenuFragment newInstance(){
        CircularMenuFragment fragment = new CircularMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments( args );
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // Inicializar las variables
        centerViewSize = -1;
        // -1 means "not measured yet". expandMenu runs only after both pre-draw listeners have
        // replaced these values.
        borderViewSize = -1;
        // The host must be a MenuActivity or this cast throws. Its personalizacion is read in
        // onCreateView and updateContent.
        menuActivity = (MenuActivity) getActivity();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Obtener la vista, si aun no se ha definido.
        if( view == null ) {
            view = inflater.inflate(R.layout.fragment_circular_menu, container, false);

            // Personalizar el fondo del fragmento
            ConstraintLayout frgStage = view.findViewById(R.id.frgMenuStage);
            if( menuActivity.personalizacion != null)
                if( frgStage != null )
                    frgStage.setBackgroundColor( menuActivity.personalizacion.getColorFragmentRevolver() );

            // Crear arreglo con las vistas de cada item del menú.
            menuItemsViews = new ArrayList<>();
            // List order is relied on elsewhere: index 0 is the center button and 1 to 8 the ring.
            // updateContent maps menuItems by index, getViewAt(7) holds the recharge and
            // getViewAt(8) the parking meter.
            menuItemsViews.add( view.findViewById(R.id.center_button) );
            menuItemsViews.add( view.findViewById(R.id.border_button_1) );
            menuItemsViews.add( view.findViewById(R.id.border_button_2) );
            menuItemsViews.add( view.findViewById(R.id.border_button_3) );
            menuItemsViews.add( view.findViewById(R.id.border_button_4) );
            menuItemsViews.add( view.findViewById(R.id.border_button_5) );
            menuItemsViews.add( view.findViewById(R.id.border_button_6) );
            menuItemsViews.add( view.findViewById(R.id.border_button_7) );
            menuItemsViews.add( view.findViewById(R.id.border_button_8) );

            // Esperar a obtener los tamaños de los botones más externo e interno.
            // Para esto, se configuran un par de listeners que al ser disparados garantizan que los botones ya han sido dibujados.
            // Cuando los dos listeners han sido notificados, entonces los botones ya son visibles y se pueden obtener los tamaños reales.
            executeMenuAnimation();
        }

        return view;
    }



    /*
    ============================================================================================
    MOVER LOS BOTONES DEL MENÚ DE ACUERDO AL TAMAÑO DE LOS DISPOSITIVOS.
    ============================================================================================
    */

    private void executeMenuAnimation() {

        // Recuperar el tamaño del botón central
        TitledImageByD centerViewItem = menuItemsViews.get(0);
        // Each listener removes itself, so it runs once. Returning false cancels that drawing
        // pass, and the layout is drawn again with the new constraints.
        ViewTreeObserver.OnPreDrawListener onCenterPreDrawListener =
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Eliminar el listener
                        menuItemsViews.get(0).getViewTreeObserver().removeOnPreDrawListener(this);
                        // Obtener el tamaño de la vista
                        centerViewSize = menuItemsViews.get(0).getWidth();
                        // Recuperar el tamaño del botón más extremo.
                        if( centerViewSize != -1 && borderViewSize != -1 ){
                            // Disparar la expansión del menú.
                            expandMenu();
                        }
                        return false;
                    }
                };
        centerViewItem.getViewTreeObserver().addOnPreDrawListener(
                onCenterPreDrawListener
        );


        // Recuperar el tamaño del botón más extremo.
        TitledImageByD borderViewItem = menuItemsViews.get(1);
        ViewTreeObserver.OnPreDrawListener onBorderPreDrawListener =
                new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
            // Eliminar el listener
            menuItemsViews.get(1).getViewTreeObserver().removeOnPreDrawListener(this);
            // Obtener el tamaño de la vista
            borderViewSize = menuItemsViews.get(1).getWidth();
            // Recuperar el tamaño del botón central
            if( centerViewSize != -1 && borderViewSize != -1 ){
                // Disparar la expansión del menú.
                    expandMenu();
                }
                return false;
        }
        };
        borderViewItem.getViewTreeObserver().addOnPreDrawListener(
                onBorderPreDrawListener
        );
    }





    /*
    Abre el menú con los valores de separación que se obtuvieron.
    Los elementos se mueven alrededor del círculo formado por los botones.
    */
    private void expandMenu(){
        // Truncated to int. Example: center 200 px and border 100 px give (200 + 100) * 0.55 = 165
        // px.
        int circleRadius = (int) ((centerViewSize + borderViewSize)*ITEM_RADIUS);

        expandMenu( circleRadius );
    }





    /*
    ============================================================================================
    MOVIMIENTO DE LOS BOTONES A LOS LADOS DEL BOTÓN CENTRAL
    ============================================================================================
    */

    /*
        Reacomoda los botones alrededor del botón central con el radio indicado.
    */
    private void expandMenu( final int circleRadius ){
        ConstraintLayout stage = (ConstraintLayout) view;
        androidx.constraintlayout.widget.ConstraintSet set = new androidx.constraintlayout.widget.ConstraintSet();
        // The clone keeps all existing constraints of the stage, so only the ones changed below
        // differ when applied.
        ConstraintLayoutUtils.safeClone(set, stage);

        // Ir actualizando cada item.
        for( int item=1; item<menuItemsViews.size(); item++ ) {
            updateViewAngle( set, circleRadius, menuItemsViews.get(item) );
        }

        // Actualizar los constraints de la vista con el set.
        set.applyTo( (ConstraintLayout) view );
    }





    /*
        Inicializa los botones alrededor de acuerdo con los menús que debe mostrar.
    */
    public void updateContent( List<MenuItem> parentItems){
        // Stored before the context check, so getViewForItemId works even when the fragment is
        // detached. The loop below needs menuItemsViews, which is built in onCreateView.
        menuItems = parentItems;

        if( getContext() == null )
            return;

        for( int item=0; item<menuItemsViews.size(); item++ ) {
            TitledImageByD menuPackage = menuItemsViews.get(item);
            // With fewer than nine items the remaining slots are blanked, disabled and given no
            // click listener. Items past the ninth are not shown.
            final MenuItem menuItem = (item < menuItems.size()) ? menuItems.get(item) : null;

            if( menuItem != null ) {
                menuPackage.setText( menuItem.getTitle() );
                Drawable d = getResources().getDrawable( menuItem.getIconResource() );
                menuPackage.setImage( d );
                // A button is enabled only when the item's state equals ACTIVE.
                menuPackage.setEnabled( menuItem.getState().equals(AppConfiguration.ConfigStates.ACTIVE) );
                menuPackage.setOnClickListener( new MenuItemClickListener(menuItem) );
            } else {
                menuPackage.setText( null );
                menuPackage.setImage( null );
                menuPackage.setEnabled( false );
                menuPackage.setOnClickListener( null );
            }

            // Unlike onCreateView, personalizacion is read here without a null check, so it must
            // be set before this call.
            menuPackage.setPersonalization( menuActivity.personalizacion.getRevolverTextColor(),
                    menuActivity.personalizacion.getStatelist(menuActivity.personalizacion.getReolverColorImage()));

            menuPackage.setPersonalizationBackground( menuActivity.personalizacion.getIconRevolverBacground() );

            menuPackage.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ((TitledImageByD) v).Ontouch(event);
                    // Returning false lets the event continue, so the click listener still fires.
                    return false;
                }
            });

            menuPackage.setShadow( menuActivity.personalizacion.getColorDeactivate() );
        }

        // Actualizar Recarga Activa, si es que tiene una antes de haber cargado las imagenes.
        getParkingmeter();
        // Runs after the loop because the loop has just reset the images of slots 7 and 8.
        // Recharge and parking state are drawn on top again.
        getRecarga();
    }


    public void getParkingmeter() {
        // Slot 8 is the parking meter button. Nothing changes when no ORA parking meter is stored.
        TitledImageByD menuPackage = getViewAt(8);
        if(menuPackage != null){
            if(BaseActivity.parkingmeterOraMadrid != null) {
                menuPackage.setParkimeterOra(BaseActivity.parkingmeterOraMadrid, menuActivity);
            }
        }
    }


    public void setParkingmeter(ParkingmeterBSM parkingmeter) {
        TitledImageByD menuPackage = getViewAt(8);
        if(menuPackage != null && parkingmeter != null){
            menuPackage.setParkimeterOraBcn(parkingmeter, menuActivity);
        }
    }


    /*
        Actualiza los cambios en el constraint para el item.
    */
    private void updateViewAngle( androidx.constraintlayout.widget.ConstraintSet set, int circleRadius, View view ){
        int id = view.getId();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        // Margin and angle come from each button's own layout params, so the layout file decides
        // each angle. Only the radius is computed at runtime.
        int distanceMargin = layoutParams.circleConstraint;
        float angle = layoutParams.circleAngle;

        // Obtener el constraint para este id
        androidx.constraintlayout.widget.ConstraintSet.Layout constraint = set.getConstraint(id).layout;

        // Ajustar la distancia
        constraint.circleConstraint = distanceMargin;
        // Ajustar el radio del círculo
        constraint.circleRadius = circleRadius;
        constraint.circleAngle = angle;
    }

    public void setRecarga(RecargaActiva recargaActiva){
        TitledImageByD menuPackage = getViewAt(7);
        if(menuPackage != null){
            menuPackage.setRecarga( recargaActiva, menuActivity);
        }
    }


    /*
     * metodo para actualizar la imagen de la recarga
     */
    private void getRecarga() {
        TitledImageByD menuPackage = getViewAt(7);
            if(menuPackage != null){
                menuPackage.setRecarga(BaseActivity.recargaActiva, menuActivity);
        }
    }

    public View getViewForItemId( String itemId ){
        if( menuItemsViews == null || menuItems == null )
            return null;

        for( int i=0; i<menuItems.size() && i<menuItemsViews.size(); i++ ) {
            MenuItem menuItem = menuItems.get(i);
            // Case-insensitive, and the first match wins. itemId must not be null.
            if( itemId.equalsIgnoreCase(menuItem.getId()) ){
                return menuItemsViews.get(i);
            }
        }

        return null;
    }


    public TitledImageByD getViewAt( int pos ){
        // Out-of-range positions give null. menuItemsViews must already exist, which happens in
        // onCreateView.
        if( pos > -1 && pos < menuItemsViews.size() )
            return menuItemsViews.get(pos);
        else
            return null;
    }

}
