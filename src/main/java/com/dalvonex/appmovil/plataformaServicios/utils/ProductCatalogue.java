/*
 * Gives the name and price of ITV product codes: both codes share one name, only ITV_PRODUCT_1 is
 * priced, at 27, and other codes give null or 0.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import android.content.Context;

import com.dalvonex.appmovil.R;

public class ProductCatalogue {
    public static final String ITV_PRODUCT_1 = "1APER";
    public static final String ITV_PRODUCT_2 = "010101";

    /**
     * A null code throws NullPointerException, as any switch on a null String does.
     */
    public static String getProductName(Context context, String itvProduct) {
        switch (itvProduct) {
            case ITV_PRODUCT_1:
            case ITV_PRODUCT_2:
                return context.getString(R.string.itv_product_1);
        }
        return null;
    }

    public static double getProductPrice(Context context, String itvProduct) {
        switch (itvProduct) {
            case ITV_PRODUCT_1:
                return 27;
            default:
                return 0;
        }
    }
}
