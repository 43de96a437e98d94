package com.dalvonex.appmovil.plataformaServicios.services;

import p.k0;

import s.d;
import s.k0.i_2;
import s.k0.o_2;

/**
 * The PIN travels as an annotated string parameter next to token and language; no body parameter
 * is declared.
 */
public interface PaymentsAPIv2 {


    /**
     * Alta de Pines
     */
    @o_2("altaPIN")
    d<k0> altaPin(
            @i_2("Authorization") String token,
            @i_2("Accept-Language") String language,
            @i_2("pin") String pin);
}
