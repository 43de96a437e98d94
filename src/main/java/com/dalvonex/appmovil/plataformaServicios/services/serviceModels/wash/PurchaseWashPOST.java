/*
 * Builds the request body for buying a wash: a store id, a product id and the ids of any extra
 * services, which Gson writes under idStore, idProducto and extras. The static build method fills
 * it from a chosen product and wash point; a plain constructor and setters allow filling it by
 * hand.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiWash;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PurchaseWashPOST {

    @SerializedName("idStore")
    private String storeId;

    @SerializedName("idProducto")
    private Integer productId;

    @SerializedName("extras")
    private List<Integer> extrasId;

    public PurchaseWashPOST() {
    }

    /**
     * Returns null when either input is null. The store id comes from the wash point and the
     * product id from the product.
     */
    public static PurchaseWashPOST build(WashProduct product, ByDPoiWash poi) {
        if (product == null || poi == null) {
            return null;
        }
        PurchaseWashPOST post = new PurchaseWashPOST();
        post.setStoreId(poi.getIdStore());
        post.setProductId(product.getId());

        // Copies only the ids of the extras, in list order; products with a null or empty extras
        // list leave extrasId null, so the extras key is left out of Gson's default output.
        if (product.getExtraServices() != null && !product.getExtraServices().isEmpty()) {
            List<Integer> newExtraServices = new ArrayList<>();

            for (WashBaseProduct washBaseProduct : product.getExtraServices()) {
                newExtraServices.add(washBaseProduct.getId());
            }

            post.setExtrasId(newExtraServices);
        }
        return post;
    }

    public List<Integer> getExtrasId() {
        return extrasId;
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
                '}';
    }

    /**
     * Takes the list as given and stores the same reference, so later changes to that list show up
     * in this object.
     */
    public PurchaseWashPOST(String storeId, Integer productId, List<Integer> extrasId) {
        this.storeId = storeId;
        this.productId = productId;
        this.extrasId = extrasId;
    }
}
