/*
 * Binds the quick-selection ListView inside the activity's seleccion_rapida view to a
 * SelecionRapidaAdapter and reacts to taps on its rows. A click reads the TarifaSection that the
 * adapter stored as the row's tag, marks that position as checked in both the list and the
 * adapter, then passes the section to the activity. setTarifaSection and resetSelection only
 * forward to the adapter, which either reloads its rows or clears its selected index.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.PurchaseConfigActivityOra;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifaSection;

import app.common.base.strings.DebugLog;

/**
 * La vista contiene un Listview donde los items son tarifas Ora.
 */
public class SeleccionRapidaPanel implements AdapterView.OnItemClickListener {
    public ListView listtarifas;
    public SelecionRapidaAdapter selecionRapidaAdapter;
    public PurchaseConfigActivityOra activity;
    public View v;

    private void tolog(String entra) {
        DebugLog.log("  PANEL SELECCION RAPIDA   ",entra);

    }
    /**
     * Reloads the adapter's rows from its own tariff info and redraws them.
     */
    public void setTarifaSection(TarifaSection tarifaSect) {

        if (null!=this.selecionRapidaAdapter)
        selecionRapidaAdapter.Update();
    }

    public void resetSelection() {
        if(null!=this.selecionRapidaAdapter)
        selecionRapidaAdapter.resetselection();

    }

    public SeleccionRapidaPanel(PurchaseConfigActivityOra activitycreadora)
    {
        this.activity=activitycreadora;
        tolog("init");
        v=this.activity.findViewById(R.id.seleccion_rapida);
        this.listtarifas=(ListView )v.findViewById(R.id.seleccion_rapida_list);
        // Single choice mode makes setItemChecked on one row uncheck the row checked before.
        listtarifas.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        selecionRapidaAdapter=new SelecionRapidaAdapter(this.activity);
        listtarifas.setAdapter(selecionRapidaAdapter);
        listtarifas.setOnItemClickListener(this);

    }


    @Override
    public void onItemClick(AdapterView<?> adaptador, View v, int position, long id) {
        tolog(DebugLog.concatInt(" PANEL SELECCION RAPIDA CLICK TARIFA POS ",position));

        // SelecionRapidaAdapter.getView sets each row's tag to its TarifaSection, so this cast
        // holds only for rows built by that adapter.
        TarifaSection tarifaSect= (TarifaSection)v.getTag();
        tolog(DebugLog.builder(" PANEL SELECCION RAPIDA CLICK TARIFA  sel").append(tarifaSect.toString()).toString());

        if (this.selecionRapidaAdapter!=null)
        {
            // The list and the adapter are both updated so that the radio button drawn by getView
            // matches the list's checked row, and setSelection also redraws the rows.
            this.listtarifas.setItemChecked(position,true);
            this.selecionRapidaAdapter.setSelection(position);

            this.activity.setTarifaSection(tarifaSect);
        }
    }


}
