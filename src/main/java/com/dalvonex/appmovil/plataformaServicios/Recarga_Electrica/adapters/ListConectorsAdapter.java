/*
 * Backs the connector-type filter list, where each row shows a type's image and name with a
 * checkbox. Tapping a row toggles that type's selected flag. Saved preferences come from the
 * activity as a semicolon-separated string of type ids; they are split once at construction and
 * used by setData to pre-select matching types. Each toggle, select-all and deselect-all reports
 * the selection back to the activity as a new id string through ApplySelections. The allselected
 * flag keeps the activity's select-all control in step through selectAll and unSelectAll.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Filter_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.ConectorType;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ListConectorsAdapter extends BaseAdapter {


    private List<ConectorType> datalist ;
    public Recarga_Filter_Activity activity;
    private final ListView lista;
    private final String conectorspref;
    /**
     * Saved type ids, or null when there was no saved preference.
     */
    private String[] listPreferents;

    /**
     * True once every item is selected. It is cleared only by deselectAll or by deselecting an
     * item in setSelection.
     */
    private boolean allselected;

    public ListConectorsAdapter(Recarga_Filter_Activity activity, ListView lista) {
        this.activity = activity;
        this.lista = lista;
        this.datalist = new ArrayList<ConectorType>();
        this.conectorspref = this.activity.getConectorsPreference();
        loadpreferences();
    }

    /**
     * Compares the type id with each saved id by exact string match. With saved ids 2 and 5, types
     * 2 and 5 match and type 25 does not.
     */
    private boolean isPrefered(ConectorType conectorType){

        if(listPreferents==null||listPreferents.length==0)
            return false;

        for(int index = 0; index < listPreferents.length; index++){

            String key = listPreferents[index];

            if(conectorType.getId_tipo_connector().contentEquals(key))
                return true;
        }
        return false;
    }

    /**
     * Marks preferred types as selected and moves the list selection to each one in turn, so the
     * last preferred row in list order ends up selected.
     */
    private void markPreferences(){

        if(datalist==null)
            return;

        for(int index=0; index < getCount(); index++) {

            ConectorType item = getItem(index);

            if(isPrefered(item)){
                getItem(index).setSelected(true);
                lista.setSelection(index);
            }
        }
    }

    /**
     * Counts the selected items and, if every item is selected, sets allselected and tells the
     * activity. An empty list counts as all selected, since 0 equals 0. This method never clears
     * the flag.
     */
    private void isallSelected( ){
        int selecteditems =0;
        int totalitems = getCount();

        for(int i=0; i<getCount(); i++){

            boolean seleccionado = getItem(i).getSelected();

            if(seleccionado)
                selecteditems = selecteditems+1;
        }

        if(selecteditems == totalitems){
            allselected = true;
            activity.selectAll();
        }
    }

    private void loadpreferences(){
        if(conectorspref==null||conectorspref.isEmpty())
            return;

        // String.split drops trailing empty strings, so "2;5;", the form ApplySelections builds,
        // yields just 2 and 5.
        listPreferents = conectorspref.split(";");
    }

    /**
     * Preferences are marked on the new list before the all-selected check, so a saved preference
     * that covers every type turns on select-all.
     */
    public void setData(List<ConectorType> data){
        this.datalist = data;
        notifyDataSetChanged();

        markPreferences();
        isallSelected();
    }

    @Override
    public int getCount() {
        int size  = datalist.size();
        return size;
    }

    @Override
    public ConectorType getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if(vi == null) {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.fragment_recarga_filter_conector_item, null);

        }

        ConectorType item = datalist.get(position);

        ImageView img_reducida = (ImageView) vi.findViewById(R.id.img_conector_list);
        TextView txtle = (TextView)vi.findViewById(R.id.tx_conectorlist_tit);
        TextView txtsub = (TextView)vi.findViewById(R.id.tx_conectorlist_subtit);
        CheckBox check = (CheckBox)vi.findViewById(R.id.checkconectorlist);

        String baseurl = item.getUrl_imagen();
        Picasso.get().load(baseurl).into(img_reducida, null);
        txtle.setText(item.getTipo_connector());
        txtsub.setVisibility(View.GONE);
        check.setChecked(item.getSelected());

        return vi;
    }

    /**
     * Toggles one item. Selecting may complete the set and turn on select-all, while deselecting
     * with select-all on turns it off in the activity. In both cases the list redraws and the new
     * id string is sent.
     */
    public void setSelection(int position){

        if(!getItem(position).getSelected()) {

            getItem(position).setSelected(true);
            isallSelected();
        }
        else {

            getItem(position).setSelected(false);
            if(allselected){
                activity.unSelectAll();
                allselected = false;
            }
        }

        notifyDataSetChanged();
        ApplySelections();
    }

    public void selectAll(){
        allselected = true;
        setAllState(true);
    }

    public void deselectAll(){
        allselected = false;
        setAllState(false);
    }

    private void setAllState(boolean state){

        for(int i=0; i<getCount(); i++)
            getItem(i).setSelected(state);

        notifyDataSetChanged();
        ApplySelections();
    }

    /**
     * Builds the ids of selected items in list order, each followed by a semicolon; for example,
     * selected 2 and 5 give "2;5;". With nothing selected, an empty builder is sent.
     */
    public void ApplySelections(){

        StringBuilder ids = new StringBuilder();

        for(int i=0; i<getCount(); i++){

            boolean seleccionado = getItem(i).getSelected();

            if(seleccionado)
                ids.append(getItem(i).getId_tipo_connector()+";");
        }

        activity.SetConectorsSelections( ids );
    }

    public static void tolog(String data){
    }
}
