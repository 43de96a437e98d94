/*
 * Declares Retrofit registration endpoints for a plain account, for one tied to a social network
 * named in the path, and for a simplified variant that takes a password header. Each call carries
 * the fixed Authorization value from appToken rather than a per-user one.
 */
package com.dalvonex.appmovil.plataformaServicios.services.apis;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UnifiedRegistration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UnifiedRegistrationConfig;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UnifiedRegistrationAPI {

    String appToken = "YOUR_APP_TOKEN";

    /**
     * The leading slash makes Retrofit resolve this path from the host root and discard any path
     * in the base URL.
     */
    @Headers(
            "Authorization:" + appToken
    )
    @POST("/altaUnificada/")
    Call<ResponseBody> createClient(@Body UnifiedRegistration unifiedRegistration);

    /**
     * The social token, User-Agent and language all go as headers, and the socialNetwork value is
     * inserted into the path.
     */
    @Headers(
            "Authorization:" + appToken
    )
    @POST("/altaUnificada/social/{socialNetwork}")
    Call<ResponseBody> createSocialClient(@Header("socialToken") String socialMediaToken,
                                          @Header("User-Agent") String userAgent,
                                          @Path("socialNetwork") String socialNetwork,
                                          @Header("Accept-Language") String acceptLang,
                                          @Body UnifiedRegistrationConfig unifiedRegistrationConfig);

    /**
     * The password is sent as a request header, not in the body.
     */
    @Headers(
            "Authorization:" + appToken
    )
    @POST("/altaUnificada/simplified")
    Call<ResponseBody> createDoraClient(@Header("password") String password,
                                        @Header("User-Agent") String userAgent,
                                        @Header("Accept-Language") String acceptLang,
                                        @Body UnifiedRegistration body);
}
