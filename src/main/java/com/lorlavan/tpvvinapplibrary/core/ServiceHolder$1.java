package com.lorlavan.tpvvinapplibrary.core;

import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.model.SignedResponse;
import com.lorlavan.tpvvinapplibrary.signing.SignedJsonUtil;
import com.lorlavan.tpvvinapplibrary.directPayment.response.GenericResponse;
import com.lorlavan.tpvvinapplibrary.directPayment.response.ResponseData;

import java.util.HashMap;

/**
 * Clase - Anonima
 */
public final class ServiceHolder$1 implements AsyncRequester.Callback {

    public final ServiceHolder.ResultCallback callback;
    public final ServiceHolder holder;

    public ServiceHolder$1(ServiceHolder holder, ServiceHolder.ResultCallback callback) {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public  final void onSuccess(Object obj) {
        SignedResponse response = (SignedResponse) obj;
        try {
            HashMap map = SignedJsonUtil.parseResponse(response.message);
            String datosRespuesta = (String)map.get("datosRespuesta");
            ResponseData data = null;
            if (datosRespuesta != null) {
                data = new ResponseData(SignedJsonUtil.parseResponse(datosRespuesta));
            }
            GenericResponse responseWS = new GenericResponse((String)map.get("code"), (String)map.get("desc"), data);
            callback.onSuccess(responseWS);
        } catch (Exception e) {
            callback.onError(new ErrorResponse("5548", "MAPPING_ERROR"));
        }
    }

    @Override
    public final void onError(Object obj) {
        ErrorResponse error = (ErrorResponse) obj;
        callback.onError(error);
    }
}
