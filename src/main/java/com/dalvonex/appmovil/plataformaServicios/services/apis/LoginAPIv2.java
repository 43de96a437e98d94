/*
 * Declares Retrofit login calls: by JSON credentials, by a token, and by a social network token.
 * It also covers renewal through PUT and logout through DELETE on the same login path.
 */
package com.dalvonex.appmovil.plataformaServicios.services.apis;

import com.dalvonex.appmovil.model.LoginCredentials;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoginContent;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface LoginAPIv2 {

    @Headers("Content-Type:application/json")
    @POST("login")
    Call<LoginContent> login(@Body LoginCredentials credentials,
            @Header("User-Agent") String user_agent);

    @POST("login/caixa")
    Call<LoginContent> loginCaixa(@Header("Authorization") String caixaToken,
            @Header("User-Agent") String user_agent);

    /**
     * The socialNetwork argument becomes the last path segment, so a value of x requests login/x.
     */
    @Headers("Content-Type:application/json")
    @POST("login/{socialNetwork}")
    Call<LoginContent> loginSocial(
            @Header("Authorization") String token,
            @Header("User-Agent") String user_agent,
            @Path("socialNetwork") String socialNetwork);

    /**
     * Uses the same POST login path as login, but the credential travels in the Authorization
     * header instead of a JSON body.
     */
    @POST("login")
    Call<LoginContent> loginV2(@Header("Authorization") String auth_token,
            @Header("User-Agent") String user_agent);

    @PUT("login")
    Call<LoginContent> relogin(@Header("Authorization") String auth_token,
            @Header("User-Agent") String user_agent);

    @DELETE("login")
    Call<ServiceResponse<String>> logout(@Header("Authorization") String authorization,
            @Header("User-Agent") String userAgent);

}
