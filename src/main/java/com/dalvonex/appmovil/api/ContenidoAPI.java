package com.dalvonex.appmovil.api;

import com.dalvonex.appmovil.model.ServiceResponse;

import s.d;
import s.k0.f_2;
import s.k0.t;

/**
 * Each endpoint sends only the idioma query parameter; none of them takes a token.
 */
public interface ContenidoAPI {

    @f_2("Blog")
    d<ServiceResponse<String>> getBlog(@t("idioma") String idioma);

    @f_2("Planes")
    d<ServiceResponse<String>> getPlanes(@t("idioma") String idioma);

    @f_2("Ayuda")
    d<ServiceResponse<String>> getAyuda(@t("idioma") String idioma);

    @f_2("Telpark")
    d<ServiceResponse<String>> getTelparkCities(@t("idioma") String idioma);
}
