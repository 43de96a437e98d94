/*
 * Shows one dot per payment slide and keeps the chosen index in posselected, which the adapter and
 * its view holders share. A tap on a dot stores that holder's position and rebinds every row, so
 * only the matching dot gets the selected drawable. The index is then passed to sliderPay.
 * setPosition applies an index coming from elsewhere in the same way but does not call sliderPay.
 */
package com.dalvonex.appmovil.plataformaServicios.pay.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.pay.views.SliderPay;

import app.common.base.strings.DebugLog;

import java.util.List;

public class PayItemPointsListAdapter extends RecyclerView.Adapter<PayItemPointsListAdapter.ItemPayPointsViewHolder>
{

    public Context context;
    public int idview;
    /**
     * -1 matches no row, so every dot starts unselected until setPosition or a tap stores an
     * index.
     */
    public int posselected=-1;
    public SliderPay sliderPay;
    public List<SliderPay.PayItem> items;
    public Drawable drawableselect;
    public Drawable drawableunselect;
    public PayItemPointsListAdapter(Context context,int idview,List<SliderPay.PayItem> items,SliderPay sliderPay)
    {
        this.context=context;
        this.idview=idview;
        this.items=items;
        this.sliderPay=sliderPay;
        // Both drawables are loaded once here and shared by every row, so binding only swaps
        // backgrounds.
        drawableselect=context.getResources().getDrawable(R.drawable.tab_dot_selected_tutorial_pay);
        drawableunselect=context.getResources().getDrawable(R.drawable.tab_dot_unselected_tutorial);

    }
    @Override
    public int getItemCount()
    {
        return items.size();
    }
    /**
     * Rebinds the whole list because the dot that was selected before must also be switched back.
     * It does not notify sliderPay, unlike onClick.
     */
    public void setPosition(int position)
    {
        posselected=position;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(ItemPayPointsViewHolder payItemPointViewHolder, int position)
    {
        payItemPointViewHolder.update(items.get(position),position);
    }

    @Override
    public ItemPayPointsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View itemView = LayoutInflater.from(context).inflate(idview, viewGroup, false);
        return new ItemPayPointsViewHolder(itemView);
    }

    public class ItemPayPointsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public CheckBox checkItem;
        public int position;
        public ItemPayPointsViewHolder(View itemView)
        {
            super(itemView);
            checkItem= (CheckBox) itemView.findViewById(R.id.checkitempay);
            // The tag lets onClick get this holder back from the clicked view.
            itemView.setTag(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            ItemPayPointsViewHolder holder = (ItemPayPointsViewHolder) view.getTag();
            // The holder's stored position is used, so the value comes from the last update call
            // for this row.
            posselected=holder.position;
            tolog(DebugLog.startLog("POSITION SELECTED ").append(posselected).toString());
            notifyDataSetChanged();
            // sliderPay is told only after the dots are redrawn, so the slides follow the dot the
            // user tapped.
            sliderPay.setPosition(posselected);
        }
        public void update(SliderPay.PayItem item,int position)
        {
            // Saved so that a later tap reports the row this holder shows now, not the one it was
            // created for.
            this.position=position;
            checkItem.setTag(Integer.valueOf(position));
            if(position==posselected)
                checkItem.setBackground(drawableselect);
            else
                checkItem.setBackground(drawableunselect);


        }

    }
    public static void tolog(String msg) {
    }
}
