package com.dalvonex.appmovil.plataformaServicios.fragments;

import androidx.fragment.app.Fragment;

/*
    Tipo de fragmentos que manejan datos para mostrar en su interfaz.
    Este tipo de fragmentos reciben datos que deben ser mostrados en su interfaz,
    por lo que es importante limpiar la información de la interfaz cuando se quiere reutilizar.

    El procedimiento para actualizar la información será propio de cada fragmento.
*/
public abstract class ContentAwareFragment extends Fragment {

    /*
        Limpia los datos, tanto internos como de la interfaz, mostrados en el fragmento.
    */
    public abstract void clearContent();


    /*
        Regresa si el fragmento tiene contenido mostrado.
    */
    public abstract boolean hasContent();
}
