package com.dalvonex.appmovil.plataformaServicios.services.apis;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UnifiedRegistration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UnifiedRegistrationConfig;

import p.ResponseBody;

import s.Call;
import s.k0.Body;
import s.k0.Header;
import s.k0.Headers;
import s.k0.POST;
import s.k0.Path;

/**
 * These calls authenticate with the fixed appToken header instead of a per-user session value.
 */
public interface UnifiedRegistrationAPI {

    /**
     * Interface fields are implicitly static final, and only a compile-time constant like this can
     * be concatenated into an annotation.
     */
    String appToken = "YOUR_APP_TOKEN";

    @Headers(
            "Authorization:" + appToken
    )
    @POST("/altaUnificada/")
    Call<ResponseBody> createClient(@Body UnifiedRegistration unifiedRegistration);

    @Headers(
            "Authorization:" + appToken
    )
    @POST("/altaUnificada/social/{socialNetwork}")
    Call<ResponseBody> createSocialClient(@Header("socialToken") String socialMediaToken,
                                          @Header("User-Agent") String userAgent,
                                          @Path("socialNetwork") String socialNetwork,
                                          @Header("Accept-Language") String acceptLang,
                                          @Body UnifiedRegistrationConfig unifiedRegistrationConfig);

    @Headers(
            "Authorization:" + appToken
    )
    @POST("/altaUnificada/simplified")
    Call<ResponseBody> createDoraClient(@Header("password") String password,
                                        @Header("User-Agent") String userAgent,
                                        @Header("Accept-Language") String acceptLang,
                                        @Body UnifiedRegistration body);
}
