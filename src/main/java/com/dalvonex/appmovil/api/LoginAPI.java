/*
 * Declares the Retrofit calls for the session lifecycle, all on the "Login" path. Login posts
 * credentials and needs no token, while the push-token update (PUT) and logout (DELETE) carry the
 * session token and idioma as query parameters.
 */
package com.dalvonex.appmovil.api;

import com.dalvonex.appmovil.model.LoginCredentials;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.model.UpdateGcmToken;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface LoginAPI {

    @POST("Login")
    Call<ServiceResponse<String>> login(@Body LoginCredentials credenciales);

    @PUT("Login")
    Call<ServiceResponse<String>> updateGCMToken(@Query("token") String token, @Query("idioma") String idioma, @Body UpdateGcmToken updateGcmToken);

    @DELETE("Login")
    Call<ServiceResponse<String>> logout(@Query("token") String token, @Query("idioma") String idioma, @Query("tokenGCM") String gcmToken);
}
