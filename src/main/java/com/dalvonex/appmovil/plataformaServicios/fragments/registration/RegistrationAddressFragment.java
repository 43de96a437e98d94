/*
 * Hosts the address step of registration by embedding an AddressInfoFragment declared in its
 * layout and delegating to it. onCreateView must run first, since it looks up that child.
 * validateAddress then asks the child to check its fields, and getAddress reads the child's values
 * and marks which roles the address plays. Each start of the screen is reported to analytics.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.plataformaServicios.fragments.AddressInfoFragment;

/**
 * Pantalla de datos de dirección durante el proceso de registro/alta.
 */
public class RegistrationAddressFragment extends RegistrationFragment {

    /**
     * Selects which address roles getAddress sets: ALL sets every role, and each other value sets
     * only its own.
     */
    public enum AddressTypes {
        ALL,
        CONTACT,
        INVOICING,
        DELIVERY
    }

    private View view;

    private AddressInfoFragment addressFragment;

    public RegistrationAddressFragment() {
    }

    public static RegistrationAddressFragment newInstance() {
        return new RegistrationAddressFragment();
    }

    @Override
    public Object getContent() {
        return new Object();
    }

    /**
     * Builds the address from the child's current fields and sets three role flags from
     * addressType. For CONTACT only the client flag is true, while ALL makes the client, invoicing
     * and delivery flags all true.
     */
    public Address getAddress(AddressTypes addressType) {
        Address address;
        address = addressFragment.getViewsContent();

        address.setDireccionCliente(addressType == AddressTypes.ALL || addressType == AddressTypes.CONTACT);
        address.setDireccionFacturacion(addressType == AddressTypes.ALL || addressType == AddressTypes.INVOICING);
        address.setDireccionEnvio(addressType == AddressTypes.ALL || addressType == AddressTypes.DELIVERY);

        return address;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a recreated view hierarchy reuses it and the child lookup
        // below runs once.
        if (view != null) return view;

        view = inflater.inflate(R.layout.fragment_registration_address, container, false);

        addressFragment = (AddressInfoFragment) getChildFragmentManager().findFragmentById(R.id.address_fragment);
        if (addressFragment != null) {
            // Makes the child's fields editable for input.
            addressFragment.setEnableContent(true);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsManager.trackScreenView(getActivity(), getString(R.string.RegistrationAddressFragment));
    }

    /**
     * Valida si los campos de datos de la direccion son correctos.
     *
     * @return Si los campos de datos de la direccion son correctos.
     */
    public boolean validateAddress() {
        return addressFragment.validateContentChanges();
    }

    @Override
    public void setEnabledContent(boolean enable) {
    }
}
