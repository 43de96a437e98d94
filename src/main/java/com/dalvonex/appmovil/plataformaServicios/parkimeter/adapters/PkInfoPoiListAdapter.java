/*
 * Lists instruction entries, each as a title and a multi-line body, in rows of a caller-supplied
 * layout for any BaseActivity. Each bind joins the entry's description strings into one block of
 * text before setting it.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.InstruccionesPK;

import java.util.List;
import java.util.ListIterator;

public class PkInfoPoiListAdapter extends RecyclerView.Adapter<PkInfoPoiListAdapter.ViewHolder> {

    public BaseActivity activity;
    public List<InstruccionesPK> instruccionesPKList;
    /**
     * Must name a layout that contains pkinfopoi_item_title and pkinfopoi_item_subtitle, since
     * ViewHolder looks both up by those ids.
     */
    public int viewId;

    public PkInfoPoiListAdapter(BaseActivity activity, int viewID,
                                List<InstruccionesPK> instruccionesPKList) {
        this.activity = activity;
        this.instruccionesPKList = instruccionesPKList;
        this.viewId = viewID;
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must not be null; an empty list shows no rows.
        return this.instruccionesPKList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;

        public ViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.pkinfopoi_item_title);
            subtitle = (TextView) view.findViewById(R.id.pkinfopoi_item_subtitle);

        }

        public void update(InstruccionesPK item, int position) {
            title.setText(item.getTitulo());
            // getDescripcion must not return null. Each line gets a trailing newline, so lines A
            // and B become "A\nB\n" and the text ends in a blank line; an empty list gives empty
            // text.
            ListIterator<String> textoitr = item.getDescripcion().listIterator();
            StringBuilder textotodo = new StringBuilder();
            while (textoitr.hasNext())
            {
                String texto= textoitr.next();
                texto +="\n";
                textotodo.append(texto);
            }
            subtitle.setText(textotodo);

        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(this.instruccionesPKList.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(this.activity);

        View v = layoutInflater.inflate(this.viewId, parent, false);

        return new ViewHolder(v);
    }


}
