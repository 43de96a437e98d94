/*
 * Describes an expense category and translates service menu keys such as "parkings" into two
 * codes: a numeric database id and a billing-provider id. getTiposGastosFromConfiguration asks
 * HomeMenuHandler for the active service menu and runs each item's id through both translations.
 * It keeps only items whose billing id is non-empty, so a menu key outside the seven handled ones
 * is dropped. idFacturador and resourceId have private setters, so outside code sets them only
 * through the constructor or Gson.
 */
package com.dalvonex.appmovil.model;

import android.app.Activity;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.uiModels.MenuItem;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TipoGasto {

    /**
     * Billing-provider codes returned by getTipoGastoIdFacturador, one per handled menu key.
     */
    public static final String PARQUIMETROS_FACTURADOR = "TELPARK";
    public static final String LAVADOS_FACTURADOR = "LVD";
    public static final String PARKINGS_FACTURADOR = "PARKING";
    public static final String ITV_FACTURADOR = "ITV";
    public static final String GASOLINERAS_FACTURADOR = "EESS";
    public static final String AUTOPISTAS_FACTURADOR = "PEAJE";
    public static final String AREAS_SERVICIO_FACTURADOR = "REST";
    /**
     * Database ids returned by getTipoGastoDataBaseId, kept as strings.
     */
    public static final String PARQUIMETROS_DATABASE = "3";
    public static final String LAVADOS_DATABASE = "6";
    public static final String PARKINGS_DATABASE = "2";
    public static final String ITV_DATABASE = "5";
    public static final String GASOLINERAS_DATABASE = "4";
    public static final String AREAS_SERVICIO_DATABASE = "8";
    public static final String AUTOPISTAS_DATABASE = "1";

    @SerializedName("id")
    private String id;

    @SerializedName("descripcion")
    private String descripcion;

    @SerializedName("imagen")
    private String imageId;

    @SerializedName("idFacturador")
    private String idFacturador;

    /**
     * Boxed Integer, but getResourceId returns int. Calling it on an instance from the empty
     * constructor, or from JSON lacking "resourceId", therefore throws NullPointerException.
     */
    @SerializedName("resourceId")
    private Integer resourceId;

    // Constructor vacio
    public TipoGasto() {
    }

    /**
     * Arguments come in the order descripcion, imageId, id, idFacturador, resourceId, which
     * differs from the field order; the int is boxed into resourceId.
     */
    public TipoGasto(String descripcion, String imageId, String id, String idFacturador, int resourceId) {
        this.descripcion = descripcion;
        this.id = id;
        this.idFacturador = idFacturador;
        this.imageId = imageId;
        this.resourceId = resourceId;
    }

    /**
     * Maps a menu key to its database id, e.g. "lavados" gives "6". An unknown key comes back
     * unchanged ("foo" stays "foo"), and null stays null.
     */
    public static String getTipoGastoDataBaseId(String tipo) {
        // Evita que el switch falle con null
        String initialTipo = tipo != null ? tipo : "";

        // Defaulting to the raw input rather than the null-safe copy is what lets an unmatched
        // key, or null, pass through unchanged.
        String idGasto = tipo;

        switch (initialTipo) {
            case "parquimetros":
                idGasto = PARQUIMETROS_DATABASE;
                break;
            case "lavados":
                idGasto = LAVADOS_DATABASE;
                break;
            case "parkings":
                idGasto = PARKINGS_DATABASE;
                break;
            case "itvs":
                idGasto = ITV_DATABASE;
                break;
            case "gasolineras":
                idGasto = GASOLINERAS_DATABASE;
                break;
            case "autopistas":
                idGasto = AUTOPISTAS_DATABASE;
                break;
            case "restauracion":
                idGasto = AREAS_SERVICIO_DATABASE;
                break;
        }

        return idGasto;
    }

    /**
     * Maps a menu key to its billing code, e.g. "itvs" gives "ITV". Unlike getTipoGastoDataBaseId,
     * an unknown key or null yields "", which the factory below uses to drop the item.
     */
    public static String getTipoGastoIdFacturador(String tipo) {
        // Evita que el switch falle con null
        String initialTipo = tipo != null ? tipo : "";

        String idFacturador = "";

        switch (initialTipo) {
            case "parquimetros":
                idFacturador = PARQUIMETROS_FACTURADOR;
                break;
            case "lavados":
                idFacturador = LAVADOS_FACTURADOR;
                break;
            case "parkings":
                idFacturador = PARKINGS_FACTURADOR;
                break;
            case "itvs":
                idFacturador = ITV_FACTURADOR;
                break;
            case "gasolineras":
                idFacturador = GASOLINERAS_FACTURADOR;
                break;
            case "autopistas":
                idFacturador = AUTOPISTAS_FACTURADOR;
                break;
            case "restauracion":
                idFacturador = AREAS_SERVICIO_FACTURADOR;
                break;
        }

        return idFacturador;
    }

    public static List<TipoGasto> getTiposGastosFromConfiguration(Activity activity) {
        // Menús de servicios en estado activo
        List<MenuItem> menuItem = HomeMenuHandler.buildServicesMenu(activity, AppConfiguration.ConfigStates.ACTIVE);
        // Stays empty when the menu is null or has no items.
        List<TipoGasto> tipoGastoList = new ArrayList<>();

        if (menuItem != null && !menuItem.isEmpty()) {
            for (MenuItem item : menuItem) {
                TipoGasto tipoGasto = new TipoGasto();

                // The same item id feeds both translations, so an item with key "autopistas" gets
                // id "1" and billing code "PEAJE".
                tipoGasto.setId(TipoGasto.getTipoGastoDataBaseId(item.getId()));
                tipoGasto.setIdFacturador(TipoGasto.getTipoGastoIdFacturador(item.getId()));
                tipoGasto.setDescripcion(item.getTitle());
                tipoGasto.setResourceId(item.getIconResource());

                // Los idFacturador NO se tienen en cuenta si están vacíos (nulos ó blancos)
                if (tipoGasto.getIdFacturador() != null && !tipoGasto.getIdFacturador().isEmpty()) {
                    // Reached only for the seven handled keys, because getTipoGastoIdFacturador
                    // returns "" for every other id. imageId is left null on these items.
                    tipoGastoList.add(tipoGasto);
                }
            }
        }

        return tipoGastoList;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getId() {
        return id;
    }

    public String getIdFacturador() {
        return idFacturador;
    }

    public String getImageId() {
        return imageId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Private, so the billing code of an instance can't be changed from outside once it is
     * created.
     */
    private void setIdFacturador(String idFacturador) {
        this.idFacturador = idFacturador;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    private void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
