/*
 * Reads the zone's full tariff list from the activity and answers queries on it. getTarifaIni and
 * getTarifaFin return the first and last sections, or null when the list is null or empty.
 * getTarifaSection keeps the last section whose duration does not exceed the one asked for, then
 * sets the list to null. After that call getTarifaIni and getTarifaFin return null until
 * getTarifaSection reloads the list, so they must be called first.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews;

import com.dalvonex.appmovil.plataformaServicios.OraMadrid.PurchaseConfigActivityOra;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifaSection;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasInfoOra;

import app.common.base.strings.DebugLog;

import java.util.ArrayList;

/**
 *  Da acceso a las tarifas de la zona: la primera, la ultima y la que
 *  corresponde a una duracion.
 */
public class TarifaSelector {

        private ArrayList<TarifaSection> tarifas;
        private final PurchaseConfigActivityOra activity;
        /**
         * Kept across calls and null at first. If no section qualifies, for example when the first
         * duration is already larger, the result of the previous call is returned.
         */
        private TarifaSection tarifaselection;
        private int duracion;

        public TarifaSelector (PurchaseConfigActivityOra activity){

            this.activity=activity;
            this.tarifas=new ArrayList<>();


            if (activity.tarifaInfoZone!=null)
            {
                tarifas=activity.tarifaInfoZone.getTarifasList();
            }

        }

    /**
     * Devuelve una tarifa en base a la duracion del parquimetro
     */
        public TarifaSection getTarifaSection(int duracion){

            this.duracion=duracion;

            if (tarifas==null)
                if (activity.tarifaInfoZone!=null)
                {
                    tarifas=activity.tarifaInfoZone.getTarifasList();
                }

            if (tarifas==null)
                return tarifaselection;

            // The loop stops at the first larger duration, so the list is taken to be in ascending
            // order. With durations 30, 60 and 120 and a request of 90, 30 and 60 are kept, 120
            // stops the loop, and 60 is returned. An equal duration is included.
            for (TarifaSection tf: tarifas){
                tolog(DebugLog.builder(" tf item ").append(tf.getDuracion()).toString());
                Double itemduracion=Double.parseDouble(tf.getDuracion());

                tolog(" tf item double "+itemduracion);
                tolog(" tf diracion  "+duracion);

                if (itemduracion>duracion) {

                    break;
                }
                tarifaselection=tf;
            }

            // The list is cleared after every call and reloaded from the activity at the start of
            // the next one.
            tarifas=null;

            return tarifaselection;

        }

    public TarifaSection getTarifaFin() {

            if (null!= this.tarifas)
            {
                if (this.tarifas.size()>0)
                    return this.tarifas.get(tarifas.size()-1);

            }

            return null;
    }



    public TarifaSection getTarifaIni() {

        if (null!= this.tarifas)
        {
            if (this.tarifas.size()>0)
                return this.tarifas.get(0);

        }

        return null;
    }

    public void tolog(String entra) {
            DebugLog.log("  TARIFA SELECTOR  ",entra);
        }

    }
