/*
 * Drives the map overlay that reports parkings already running for the user. The map calls setZone
 * with the zone it shows. When the barrio changes or the previous request failed, an ORA request
 * with the stored token fetches the started parkings. checkStatesparkimeters then turns the reply
 * into the overlay label, a purchase prompt, or a running parking handed back to the activity. The
 * overlay starts hidden, tapping its icon toggles the zone label, and finish hides it again.
 */
package com.dalvonex.appmovil.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkimeterOraMadInited;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterZoneORA;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasInfoOra;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasOra;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsParkingMeterActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.OraAPI;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

public class ActiveParkimeterInfoView implements View.OnClickListener {
    public MapsParkingMeterActivity activity;
    public View v;
    public ImageView img;
    public TextView txzone;
    public String codigoBarrio;
    /**
     * Last zone given to setZone; its barrio code decides whether a new request is needed, and its
     * name is matched against the zones of other parkings.
     */
    private ParkingmeterZoneORA zoneOra;
    /**
     * Set only by a failed request, so the next setZone queries again even for the same barrio.
     */
    private boolean zoneQueryFailed;
    /**
     * Mirrors the label's visibility; both start hidden and onClick flips them together.
     */
    public boolean showinfo;
    public String tok;
    public String titzone;


    public ActiveParkimeterInfoView(MapsParkingMeterActivity activity, String tok) {
        this.activity = activity;
        this.tok = tok;
        showinfo = false;
        // Overlay and label stay hidden until a reply lists at least one other parking.
        this.v = activity.findViewById(R.id.pkactive);
        this.txzone = v.findViewById(R.id.txpkactive);
        this.txzone.setTextSize(12f);
        this.txzone.setVisibility(View.GONE);
        img = this.v.findViewById(R.id.imgpkactive);

        int lightgrey = Color.parseColor("#CCFFFFFF");
        img.setOnClickListener(this);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(lightgrey);
        drawable.setShape(GradientDrawable.RECTANGLE);
        // A radius far above the label height makes both ends fully round.
        drawable.setCornerRadius(500);
        drawable.setStroke(1, lightgrey);
        txzone.setBackground(drawable);

        // titzone already ends in a space, and checkStatesparkimeters adds another before the zone
        // names.
        titzone= activity.getString(R.string.pkactiveinfomaptext)+" ";

        int azul = Color.parseColor("#009DA8");
        int blanco = Color.parseColor("#FFFFFF");

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(azul);
        shape.setShape(GradientDrawable.OVAL);
        shape.setStroke(1, azul);
        img.setBackground(shape);
        img.setImageTintList(activity.personalizacion.getStatelist(blanco));

        v.setVisibility(View.GONE);

        ParkingmeterOraMadrid parkingmeterOraMadrid = BaseActivity.parkingmeterOraMadrid;
    }


    /**
     * A null reply hides the overlay. Other parkings' zone names are joined with commas after
     * titzone, so zones A and B give "<titzone>  A,B". The overlay shows when that list has at
     * least one entry and hides when it is empty or null. If no name equals the stored zone's name
     * exactly, the activity is asked to offer a new purchase; with B as the current zone, no
     * prompt appears. A parking in the current zone is handled separately below.
     */
    private void checkStatesparkimeters(ParkimeterOraMadInited parkimeterOraMadInited) {
        if (parkimeterOraMadInited != null) {
            tolog( new StringBuilder(" otros estacionamientos").append(parkimeterOraMadInited.getOtrosEstacionamientos() == null ? 0 : parkimeterOraMadInited.getOtrosEstacionamientos().size()).toString());
            tolog( new StringBuilder(" en zona estacionamientos").append(parkimeterOraMadInited.getEstacionamientoEnZona()).toString());

            if (parkimeterOraMadInited.getOtrosEstacionamientos() != null) {
                int numeroestacionamientos = parkimeterOraMadInited.getOtrosEstacionamientos().size();
                StringBuilder namezones = new StringBuilder();

                int i = 0;
                boolean iszoneactive = false;
                for (ParkimeterOraMadInited.EstacionamientoEnZona parkzone : parkimeterOraMadInited.getOtrosEstacionamientos()) {
                    String namezone = parkzone.getZona().getDescripcionBarrio();

                    if (i == 0) {
                        namezones.append("" + namezone);
                    } else {
                        namezones.append("," + namezone);
                    }
                    tolog( new StringBuilder(" zonas comparacion").append(zoneOra.getName()).append("                 /        ").append(namezone).toString());
                    if (zoneOra != null) {
                        if(zoneOra.getName().contentEquals(namezone)){
                            iszoneactive=true;
                        }
                    }
                    i++;
                }

                txzone.setText(titzone+" "+namezones.toString());

                if (i > 0) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
                tolog("IS ZONE ACTIVE "+iszoneactive);
                if (numeroestacionamientos > 0) {
                    if (!iszoneactive) {
                        activity.newZonetoPurchase();
                    }
                }

            } else {
                v.setVisibility(View.GONE);
            }

            // getZona, getEstacionamientoEnCurso and getTarifa are read unguarded, so they must be
            // non-null whenever a parking in the zone is reported; the parking is set on the
            // activity before onzoneparking is called.
            if(parkimeterOraMadInited.getEstacionamientoEnZona()!=null){
                // rebuild the running parking in the current zone and hand it to the map
                ParkingmeterZoneORA parkingmeterZoneORA = new ParkingmeterZoneORA();
                parkingmeterZoneORA.setName(parkimeterOraMadInited.getZona().getDescripcionBarrio());
                parkingmeterZoneORA.setCodigoBarrio(parkimeterOraMadInited.getZona().getCodigoBarrio());
                parkingmeterZoneORA.setCodigoGeoZona(parkimeterOraMadInited.getZona().getCodigoGeoZona());

                TarifasInfoOra tarifasInfoOra = new TarifasInfoOra();
                tarifasInfoOra.setFechaIni(parkimeterOraMadInited.getEstacionamientoEnCurso().getFechaIni());
                tarifasInfoOra.setFactor(parkimeterOraMadInited.getFactor());
                parkingmeterZoneORA.setTarifasInfo(tarifasInfoOra);
                ParkingmeterZoneORA parkingmeterZoneORA1 = new ParkingmeterZoneORA();
                TarifasOra tarifasOra = new TarifasOra();
                tarifasOra.setCodigo(parkimeterOraMadInited.getTarifa().getCodigo());
                tarifasOra.setDescripcion(parkimeterOraMadInited.getTarifa().getDescripcion());
                parkingmeterZoneORA.setZoneOraTarifaSelection(tarifasOra);
                parkingmeterZoneORA.setHorario(parkimeterOraMadInited.getHorario());
                ParkingmeterOraMadrid parkingmeterOraMadrid = new ParkingmeterOraMadrid();
                parkingmeterOraMadrid.setZone(parkingmeterZoneORA);
                parkingmeterOraMadrid.setVehicle(parkimeterOraMadInited.getVehiculo());
                parkingmeterOraMadrid.setEstacionamiento(parkimeterOraMadInited.getEstacionamientoEnCurso());
                activity.setNewParquimeterMad(parkingmeterOraMadrid);
                activity.onzoneparking();
            }
        } else {
            v.setVisibility(View.GONE);
        }
    }


    /**
     * Hides the whole overlay; the label's own visibility and showinfo keep their last values.
     */
    public void finish() {
        if (this.v != null) {
            this.v.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (this.showinfo) {
            this.txzone.setVisibility(View.GONE);
            this.showinfo = false;
        } else {
            this.txzone.setVisibility(View.VISIBLE);
            this.showinfo = true;
        }

    }

    /**
     * Queries ORA only when the barrio code differs from the stored zone's, or the last query
     * failed. On the first call the
     * zone is stored and compared with "---", so any other code triggers the query. The code sent
     * is read from BaseActivity.zoneOra, not from the argument.
     */
    public void setZone(ParkingmeterZoneORA parkingmeterZoneORA) {

        tolog( new StringBuilder("SET ZONE ").append(parkingmeterZoneORA.getName()).toString());


        // The incoming zone must carry a non-null barrio code, as toString is called on it.
        String newBarrioCode = parkingmeterZoneORA.getBarrioCode().toString();

        String oldBarrioCode = "---";
        if (this.zoneOra == null) {
            this.zoneOra = parkingmeterZoneORA;
        } else {
            oldBarrioCode = this.zoneOra.getBarrioCode().toString();
        }

        // Same barrio and no earlier failure: nothing is requested and the stored zone is kept.
        if (newBarrioCode.contentEquals(oldBarrioCode) && !zoneQueryFailed) {
        } else {
            // Clearing the flag before the call means only this request's failure can set it
            // again.
            zoneQueryFailed = false;
            this.zoneOra = parkingmeterZoneORA;
            this.codigoBarrio = BaseActivity.zoneOra.getBarrioCode().toString();
            OraAPI oraAPI = (OraAPI) RestClient.get(RestClient.RestClientType.ORA);
            // The reply arrives later on the callback; all overlay changes happen there, not in
            // this method.
            oraAPI.getParkingmeterCheckStartMadridmap(this.tok, this.codigoBarrio).enqueue(new Callback<ParkimeterOraMadInited>() {
                @Override
                public void onResponse(Call<ParkimeterOraMadInited> call, Response<ParkimeterOraMadInited> response) {
                    tolog( new StringBuilder("response llamada START").append(response.raw().code()).toString());
                    if (response.isSuccessful()) {
                        // A 204 result, or any call reaching onFailure, leaves the
                        // overlay as it was.
                        if(response.raw().code()!=204) {
                            tolog( new StringBuilder("response llamada START ").append(response.toString()).toString());
                            tolog( new StringBuilder("response llamada START msg").append(response.raw().message()).toString());
                            tolog( new StringBuilder("response llamada START body").append(response.body()).toString());
                            tolog( new StringBuilder("response llamada START is ok  ").append(response.isSuccessful()).toString());
                            // A successful non-204 reply with a null body hides the overlay
                            // through checkStatesparkimeters.
                            ParkimeterOraMadInited parking = response.body();
                            checkStatesparkimeters(parking);

                        }
                    }
                }

                @Override
                public void onFailure(Call<ParkimeterOraMadInited> call, Throwable t) {
                    zoneQueryFailed = true;
                }
            });
        }
    }

    private void tolog(String s) {
    }
}
