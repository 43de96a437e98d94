/*
 * Turns a parsed list of ORA zones into zone models and clickable map polygons, then finds which
 * zone contains a given point. The constructor parses right away, so creating an instance draws
 * every zone on the given map. parsebody appends each zone to zones and then draws its polygon
 * into polygons, which keeps the two lists index-aligned. getPoligon depends on that alignment to
 * map a hit polygon back to its zone, stores that zone for getZone, and copies its central flag to
 * the activity.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews;

import android.graphics.Color;

import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterZoneORA;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasOra;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsParkingMeterActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;

public class OraMadridDrawer {


    public MapsParkingMeterActivity activity;
    public GoogleMap map;
    /**
     * Polygons in drawing order; entry i belongs to entry i of zones.
     */
    private final ArrayList <Polygon> polygons;
    private final ArrayList<ParkingmeterZoneORA> zones;

    /**
     * Crea el array de poligonos de zonas de ORA, parsea y pinta el contenido
     * */
    public OraMadridDrawer(MapsParkingMeterActivity activity, GoogleMap map, Object body) {
        this.activity=activity;
        this.map=map;
        polygons =new ArrayList <Polygon>();
        zones=new ArrayList<ParkingmeterZoneORA>();
        // Runs after both lists exist, since each parsed zone is appended to both lists and drawn
        // on the map.
        parsebody(body);
    }

    /**
     * Parsea las tarifas es generado como metodo para un elemento de {@link #parsebody(Object)}
     * */
    private ArrayList<TarifasOra> getTarifas(Object tarifasBody) {

        ArrayList<TarifasOra> tarifas =new ArrayList<>();
        // Expects the Gson-deserialized array of rate objects; each element must be a map holding
        // "descripcion" and "codigo", or toString throws NullPointerException.
        ArrayList<Object> tarifasList= (ArrayList<Object>)tarifasBody;
        tolog("TARIFAS size " + tarifasList.size());


        for (int j = 0; j < tarifasList.size(); j++) {

            LinkedTreeMap<Object, Object> tarifaMap = (LinkedTreeMap<Object, Object>) tarifasList.get(j);

            TarifasOra t= new TarifasOra();
            t.setDescripcion(tarifaMap.get("descripcion").toString());
            t.setcodigo(tarifaMap.get("codigo").toString());
            tarifas.add(t);
        }

        return tarifas;
    }

    /**
     * Parsea el objeto de respuesta
     * */
    private void parsebody(Object zonas) {

        tolog("parse body ");

        // A body that is not a list, null included, leaves both lists empty and draws nothing.
        if(!(zonas instanceof ArrayList)) return;

        ArrayList<Object> zonasList= (ArrayList<Object>) zonas;

        tolog("object body lista val size " + zonasList.size());

        for (int i = 0; i < zonasList.size() ; i++) {

            // Elements are Gson's generic maps; every key read with toString below must be present
            // or the constructor throws.
            LinkedTreeMap<Object, Object> lista = (LinkedTreeMap<Object, Object>) zonasList.get(i);

            String descripcionBarrio = lista.get("descripcionBarrio").toString();
            String codigoBarrio = lista.get("codigoBarrio").toString();
            String codigoGeoZona = lista.get("codigoGeoZona").toString();
            String tarifas = lista.get("tarifas").toString();
            // Rates are stored on the zone twice, as the raw toString text and as the parsed list.
            final ArrayList<TarifasOra> tarifasList = getTarifas(lista.get("tarifas"));
            tolog("ELEMENTO  " + i + " tarifas  " + tarifas);

            String coordenadas = lista.get("coordenadas").toString();
            String color = lista.get("color").toString();
            Object horario = lista.get("horario");
            String central = lista.get("madridCentral").toString();
            // Start date and extension are only logged; they are not stored on the zone.
            Object fechaini=lista.get("fechaIni");
            Object ampliacion=lista.get("ampliacion");

            tolog("ELEMENTO  " + i + " fechaini  " + fechaini);
            tolog("ELEMENTO  " + i + " ampliacion  " + ampliacion);

            ParkingmeterZoneORA zone = new ParkingmeterZoneORA();
            zone.setName(descripcionBarrio);
            zone.setCodigoBarrio(codigoBarrio);
            zone.setCodigoGeoZona(codigoGeoZona);
            zone.setCoordenadas(coordenadas);
            zone.setColor(color);
            zone.setTarifas(tarifas);
            zone.setTarifas(tarifasList);
            zone.setHorario(horario);
            zone.setCentral(central);
            zones.add(zone);
            // Drawn right after the add, so the new polygon gets the same index as its zone.
            drawPoligon(coordenadas,descripcionBarrio,color,zone);

        }

    }
    /** Pinta los poligonos de area ORA pasados como parametros */
    public void drawPoligon(String poligon, String name, String color, ParkingmeterZoneORA zone){

        PolygonOptions po = new PolygonOptions();
        Gson gson = new Gson();
        JsonArray criteria_Array= new JsonArray();
        // The coordinate text is a flat JSON array of alternating longitude and latitude;
        // "[-3.70,40.41,-3.69,40.42]" gives the points (40.41,-3.70) and (40.42,-3.69).
        criteria_Array= new JsonParser().parse(poligon).getAsJsonArray();

        // Steps over pairs; an array of odd length makes get(i+1) throw.
        for (int i = 0; i< criteria_Array.size(); i=i+2) {

            String item = criteria_Array.get(i+1).toString();/* Y  LAT */
            String numero = criteria_Array.get(i).toString();/* X  LON */

            Double latitude = Double.parseDouble(item);
            Double longitude = Double.parseDouble(numero);

            LatLng one = new LatLng(latitude, longitude);

            po.add(one);
        }
        // The color arrives as hex without '#': "FF0000" gives a stroke of #FF0000 and, once 1A is
        // inserted, a fill of #1AFF0000.
        String strcolor="#"+color;
        /* relleno con alfa 0x1A, aprox 10% de opacidad */
        int alpha=Color.parseColor(strcolor.replace("#","#1A"));
        po.strokeColor(Color.parseColor(strcolor));
        po.fillColor(alpha);/*colores*/
        po.strokeWidth(5);
        Polygon polyGone = map.addPolygon(po);

        polygons.add(polyGone);
        // The tag carries the zone, so a click handler can get the zone from the polygon itself.
        polyGone.setTag(zone);
        polyGone.setClickable(true);

    }

    private ParkingmeterZoneORA zoneselected;
    /**
     * Returns the last polygon that contains the point, so the later zone wins where zones
     * overlap, or null if none does; with no match the previously selected zone is kept.
     * Containment is tested geodesically.
     */
    public Polygon getPoligon(LatLng latLng) {

        Polygon mypolygon=null;

        for (int i = 0; i < polygons.size(); i++) {

            Polygon polygon=polygons.get(i);

            boolean state = PolyUtil.containsLocation(latLng, polygon.getPoints(), true);
            if(state){
                mypolygon=polygon;
                ParkingmeterZoneORA zone = zones.get(i);
                zoneselected=zone;
                // Side effect: the activity's central-zone flag follows the latest match.
                activity.isOraMadridzonecentral=zoneselected.iscentral();
            }
        }


        return mypolygon;
    }

    public ParkingmeterZoneORA getZone(){
        return zoneselected;
    }


    /** Retorna true si el latLng se halla sobre el borde del poligono,
     * con una tolerancia de 50 metros */
    public boolean islimitzone(Polygon polygon, LatLng latLng) {


        // With geodesic false, edges are treated as rhumb lines rather than great-circle segments.
        boolean state = PolyUtil.isLocationOnEdge(latLng, polygon.getPoints(), false, 50);
        tolog("POLIGONO ZONA state "+state);

        return state;

    }

    /**
     * The body is empty, so every log message in this class is discarded.
     */
    public void tolog (String msg)
    {
    }



}
