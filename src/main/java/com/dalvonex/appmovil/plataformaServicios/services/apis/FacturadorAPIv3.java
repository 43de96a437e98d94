/*
 * Declares Retrofit calls for billing data: paginated movements, one movement's details, invoices
 * and monthly expenses. The overloads of getMovements and getInvoices hit the same path and differ
 * only in which query parameters they add. A caller therefore picks the overload by the filters it
 * needs.
 */
package com.dalvonex.appmovil.plataformaServicios.services.apis;

import com.dalvonex.appmovil.plataformaServicios.savings.model.MonthExpensesV3;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Invoice;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MovementDetails;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaginatedMovements;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface FacturadorAPIv3 {

    /**
     * split is a primitive int and is always sent. For example, getMovements(token, lang, 1) asks
     * for movimientos?split=1 with no date or type filter.
     */
    @GET("movimientos")
    Call<PaginatedMovements>
        getMovements(@Header("Authorization") String auth_token,
                     @Header("Accept-Language") String accept_language,
                     @Query("split") int split);

    @GET("movimientos")
    Call<PaginatedMovements>
    getMovements(@Header("Authorization") String auth_token,
                 @Header("Accept-Language") String accept_language,
                 @Query("split") int split,
                 @Query("tipoConsumo") String tipoConsumo,
                 @Query("fechaInicio") String fechaInicio,
                 @Query("fechaFin") String fechaFin);

    /**
     * codigoTipoFacturacion is boxed, so passing null omits tipoFacturacion from the query, as
     * happens for any null String filter. split is always present.
     */
    @GET("movimientos")
    Call<PaginatedMovements>
    getMovements(@Header("Authorization") String auth_token,
                 @Header("Accept-Language") String accept_language,
                 @Query("codigoObe") String codigoObe,
                 @Query("tipoFacturacion") Integer codigoTipoFacturacion,
                 @Query("split") int split,
                 @Query("tipoConsumo") String tipoConsumo,
                 @Query("fechaInicio") String fechaInicio,
                 @Query("fechaFin") String fechaFin);

    @GET("detalleMovimiento")
    Call<MovementDetails>
        getMovementDetails(@Header("Authorization") String auth_token,
                           @Header("Accept-Language") String accept_language,
                           @Query("idMovimiento") String idMovimiento,
                           @Query("split") int split);

    @GET("facturas")
    Call<List<Invoice>>
    getInvoices(@Header("Authorization") String auth_token,
                @Header("Accept-Language") String accept_language,
                @Query("tipoFacturacion") int onlinePayments);

    /**
     * Adds maxLineas to the invoice query. Both overloads send tipoFacturacion set to the
     * onlinePayments value.
     */
    @GET("facturas")
    Call<List<Invoice>>
    getInvoices(@Header("Authorization") String auth_token,
                @Header("Accept-Language") String accept_language,
                @Query("tipoFacturacion") int onlinePayments,
                @Query("maxLineas") int maxLineas);

    /**
     * This is the only call in this interface without an Accept-Language header. fechaInicio and
     * fechaFin are passed as strings, so their format is up to the caller.
     */
    @GET("consumos")
    Call<List<MonthExpensesV3>>
    getExpenses(@Header("Authorization") String auth_token,
                @Query("fechaInicio") String fechaInicio,
                @Query("fechaFin") String fechaFin);

}
