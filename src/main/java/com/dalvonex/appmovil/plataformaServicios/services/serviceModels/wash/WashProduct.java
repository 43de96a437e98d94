/*
 * A wash product with related extra services, each one a WashBaseProduct, read by Gson from
 * serviciosRelacionados. The purchase request builders read these extras to send their ids. It can
 * also join the extras' names into text for display, and clone makes a new object that shares the
 * same inner objects as the original.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ComplexAmount;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WashProduct extends WashBaseProduct implements Serializable {

    @SerializedName("serviciosRelacionados")
    public List<WashBaseProduct> extraServices;

    public WashProduct(Integer id, String standardBearerId, String type, String name, List<String> description, ComplexAmount price, ComplexAmount saving, String image, Integer washDuration, List<WashBaseProduct> extraServices) {
        super(id, standardBearerId, type, name, description, price, saving, image, washDuration);
        this.extraServices = extraServices;
    }

    public List<WashBaseProduct> getExtraServices() {
        return extraServices;
    }

    /**
     * Joins the extras' names with a newline between each pair and none at the end, so names A and
     * B give "A\nB". Needs extraServices to be non-null; an empty list, or a single extra whose
     * name is empty, gives an empty string, and null is returned instead of it.
     */
    public String getServicesAsString() {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < extraServices.size(); i++) {
            WashBaseProduct service = extraServices.get(i);
            stringBuilder.append(service.getName());
            if (i < extraServices.size() - 1) {
                stringBuilder.append("\n");
            }
        }
        String result = stringBuilder.toString();
        return result.isEmpty() ? null : result;
    }

    public void setExtraServices(List<WashBaseProduct> extraServices) {
        this.extraServices = extraServices;
    }

    @Override
    public String toString() {
        return "WashProduct{" +
                "extraServices=" + extraServices +
                ", id=" + id +
                ", standardBearerId='" + standardBearerId + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", price=" + price +
                ", saving=" + saving +
                ", image='" + image + '\'' +
                ", washDuration=" + washDuration +
                '}';
    }

    /**
     * Shallow copy built through the constructor, not super.clone, so no Cloneable check applies;
     * the description list, the amounts and the extras list are the same objects as in the
     * original, so changes to them affect both.
     */
    @Override
    public WashProduct clone() {

        return new WashProduct(id, standardBearerId, type, name, description, price, saving, image, washDuration, extraServices);
    }
}
