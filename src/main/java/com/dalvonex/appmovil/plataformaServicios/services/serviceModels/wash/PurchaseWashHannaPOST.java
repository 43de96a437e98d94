/*
 * Builds the request body for buying a wash on the HAN entrance path: a store id, a product id,
 * the ids of any extra services, a flag string and a vehicle id, written by Gson under idStore,
 * idProducto, extras, idFlag and idVehiculo. The static build method is the usual way in, pulling
 * each value from the chosen product, wash point and vehicle. It differs from PurchaseWashPOST
 * only in the flag and vehicle fields.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiWash;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PurchaseWashHannaPOST {

    @SerializedName("idStore")
    private String storeId;

    @SerializedName("idProducto")
    private Integer productId;

    @SerializedName("extras")
    private List<Integer> extrasId;

    @SerializedName("idFlag")
    private String idFlag;

    @SerializedName("idVehiculo")
    private String idVehiculo;

    public PurchaseWashHannaPOST() {
    }

    /**
     * Returns null if any of the four inputs is null, so callers must null-check the result before
     * sending it. Otherwise it reads the store id from the wash point and the product id from the
     * product.
     */
    public static PurchaseWashHannaPOST build(WashProduct product, ByDPoiWash poi, String idFlag, Vehicle vehicle) {
        if (product == null || poi == null || idFlag == null || vehicle == null) {
            return null;
        }
        PurchaseWashHannaPOST post = new PurchaseWashHannaPOST();
        post.setStoreId(poi.getIdStore());
        post.setProductId(product.getId());

        // With no extras, extrasId stays null instead of an empty list; by default Gson leaves
        // null fields out, so the extras key is then missing from the JSON. For example, a product
        // whose extras have ids 3 and 7 yields [3, 7].
        if (product.getExtraServices() != null && !product.getExtraServices().isEmpty()) {
            List<Integer> newExtraServices = new ArrayList<>();

            for (WashBaseProduct washBaseProduct : product.getExtraServices()) {
                newExtraServices.add(washBaseProduct.getId());
            }

            post.setExtrasId(newExtraServices);
        }

        post.setIdFlag(idFlag);
        // Only the vehicle's id is sent, not the vehicle object.
        post.setIdVehiculo(vehicle.getId());
        return post;
    }

    public List<Integer> getExtrasId() {
        return extrasId;
    }

    public String getIdFlag() {
        return idFlag;
    }

    public String getIdVehiculo() {
        return idVehiculo;
    }

    public Integer getProductId() {
        return productId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setExtrasId(List<Integer> extrasId) {
        this.extrasId = extrasId;
    }

    public void setIdFlag(String idFlag) {
        this.idFlag = idFlag;
    }

    public void setIdVehiculo(String idVehiculo) {
        this.idVehiculo = idVehiculo;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    @Override
    public String toString() {
        return "PurchaseWashPOST{" +
                "storeId='" + storeId + '\'' +
                ", productId=" + productId +
                ", extrasId=" + extrasId +
                ", idFlag=" + idFlag +
                ", idVehiculo=" + idVehiculo +
                '}';
    }

    /**
     * Sets only the first three fields; idFlag and idVehiculo stay null unless their setters are
     * called afterwards.
     */
    public PurchaseWashHannaPOST(String storeId, Integer productId, List<Integer> extrasId) {
        this.storeId = storeId;
        this.productId = productId;
        this.extrasId = extrasId;
    }
}
