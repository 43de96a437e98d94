/*
 * Declares nothing beyond ByDPoi, so it carries only inherited fields.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

public class ByDPoiItv extends ByDPoi {

}
