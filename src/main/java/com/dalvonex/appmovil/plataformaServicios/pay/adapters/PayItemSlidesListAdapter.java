/*
 * Puts each payment slide's bitmap into an ImageView, scaled to the ancho and alto given to the
 * constructor. Rows are inflated from the layout id passed in as idview. Each bind finds its
 * bitmap through the item's own stored position, not directly through the adapter index.
 * posselected and setPosition follow the same pattern as the dot adapter, but binding here never
 * reads posselected.
 */
package com.dalvonex.appmovil.plataformaServicios.pay.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.views.SliderPay;

import app.common.base.strings.DebugLog;

import java.util.List;

public class PayItemSlidesListAdapter extends RecyclerView.Adapter<PayItemSlidesListAdapter.ItemPaySlidesViewHolder>
{

    public int deviceWidth;
    public BaseActivity activity;
    public Context context;
    public int idview;
    public List<SliderPay.PayItem> items;
    public int posselected = -1;
    public SliderPay sliderPay;
    /**
     * Target slide size in pixels. alto also loses an 11 dp margin when bitmaps are scaled.
     */
    public int alto, ancho;
    public Drawable drawableselect;
    public Drawable drawableunselect;
    public PayItemSlidesListAdapter(Context context,int idview,List<SliderPay.PayItem> items,
                                    SliderPay sliderPay,int ancho,int alto)
    {
        this.context=context;
        this.idview=idview;
        this.items=items;
        this.sliderPay=sliderPay;
        this.ancho=ancho;
        this.alto=alto;
        tolog("PayItemSlidesListAdapter        "+ancho+" "+alto);
        // activity stays null when the adapter is built from a context that is not a BaseActivity.
        if(context instanceof BaseActivity)
        {
            activity = (BaseActivity)context;
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     *
     * @param dp dps
     * @return pixels
     */
    public int getPxfromDp(int dp)
    {
        // The cast drops the fraction, so 11 dp at density 1.5 gives 16 px, not 16.5.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
    /**
     * Only stores the index and rebinds every row. sliderPay is not called from here.
     */
    public void setPosition(int position)
    {
        posselected=position;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(ItemPaySlidesViewHolder payItemSlideViewHolder, int position)
    {

        payItemSlideViewHolder.update(items.get(position),position);
    }

    @Override
    public ItemPaySlidesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View itemView = LayoutInflater.from(context).inflate(idview, viewGroup, false);
        return new ItemPaySlidesViewHolder(itemView);
    }

    public class ItemPaySlidesViewHolder extends RecyclerView.ViewHolder
    {
        public Bitmap pic;
        public ImageView img;
        public int position;
        public ItemPaySlidesViewHolder(View itemView)
        {
            super(itemView);
            img= (ImageView) itemView.findViewById(R.id.imagetutox);
            tolog(DebugLog.startLog(" adapter itemView  alto/ ancho ").append(alto).append("    ").append(ancho).toString());

        }
        public void update(SliderPay.PayItem item, int position)
        {
            // The item's getPosition value is used as a second index into items, so it must be
            // between 0 and items.size() - 1, or get throws IndexOutOfBoundsException. For
            // example, row 2 whose item reports 0 shows the bitmap of item 0.
            int itemPosition=items.get(position).getPosition();
            pic=items.get(itemPosition).getPic();
            Bitmap resizedPic=pic;
            // Scales to ancho wide and 11 dp less than alto high. For example, alto 500 at density
            // 2.0 gives 478 px. Both sizes must be positive or createScaledBitmap throws
            // IllegalArgumentException. A slide whose download failed has no bitmap to scale.
            if (resizedPic != null)
                resizedPic=Bitmap.createScaledBitmap(resizedPic, ancho, alto-getPxfromDp(11), true);
            // A null bitmap is still set, which clears the ImageView instead of leaving a reused
            // row's earlier slide.
            img.setImageBitmap(resizedPic);
            // The bound item is read only here, for its url. The bitmap comes from the lookup
            // above.
            tolog(DebugLog.startLog("url ").append(item.getUrl_item()).toString());
        }

    }

    public void tolog(String msg) {
    }
}
