/*
 * Draws a dark filled disc with a translucent inner circle and centers an inflated menu button
 * item on top. draw squares the view to its larger side and stores half of that side as ancho and
 * alto. It paints the circles before super.draw so children appear above them. On the first draw
 * it inflates the button and adds it at that half size.
 */
package com.dalvonex.appmovil.plataformaServicios.pay.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvonex.appmovil.R;

public class CirclePay extends RelativeLayout {
    public View layout;
    private float strokeWidth;
    public int ancho;
    public int alto;
    public View paybt;
    public View bt;

    public Context context;
    public int solidColor;
    public int strokeColor;




    /**
     * The transparent background lets only the painted circles show, and the gravity centers
     * children. The stroke width starts at 14 dp.
     */
    private void setup()
    {

        this.setBackgroundColor(Color.TRANSPARENT);
        this.setGravity(Gravity.CENTER);
        setStrokeWidth(14);
    }




    public CirclePay(Context context) {
        super(context);
       this.context=context;
        setup();
    }

    public CirclePay(Context context, AttributeSet attrs) {
        super( context, attrs);
        this.context=context;
        setup();
    }

    public CirclePay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        setup();

    }

    public CirclePay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context=context;
        setup();


    }
    /**
     * Stores half the given value. draw passes the same squared side to this method and to
     * setWidth, so ancho equals alto after every draw.
     */
    private void setHeight (int Height)
    {
alto=  Height/2;


    }
    private void setWidth (int width)
    {
        ancho=  width/2;

    }


    @Override
    public void draw( Canvas canvas) {




        Paint circle=new Paint();
        solidColor= Color.parseColor("#2b2b2b");
        circle.setColor(solidColor);
        circle.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint crcstroke=new Paint();
        strokeColor =Color.parseColor("#28000000");
        crcstroke.setColor(strokeColor );
        crcstroke.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint crcsin=new Paint();
        crcsin.setColor(Color.parseColor("#26FFFFFF"));
     crcsin.setFlags(Paint.ANTI_ALIAS_FLAG);


            int h=getHeight(); int w=getWidth();
        tolog(" draw canvas h "+h );
        // Both sides take the larger value: a 200 by 300 px view gives a side of 300, a radius of
        // 150 and a 150 by 150 button.
        if(h>w){w=h;} else h=w;
            int rcircle=w/2;



            setHeight(h);
            setWidth(h);


        canvas.drawCircle(rcircle,rcircle,rcircle  ,circle);
        // dentro de este mas chico añadir circulo vacio con borde gris
       canvas.drawCircle(rcircle,rcircle, rcircle-strokeWidth, crcsin);
        // This circle has the same radius as the one above, leaving a solid ring as wide as
        // strokeWidth. At density 2 with radius 150, the inner radius is 150 - 28 = 122.
        canvas.drawCircle(rcircle,rcircle, rcircle-strokeWidth, crcstroke);



        super.draw(canvas);
        // The button is inflated only once. By this point ancho and alto already hold this draw's
        // values, so the button is sized from the current view.
        if (bt==null) {

            bt= LayoutInflater.from(context).inflate(R.layout.bottom_main_menu_bip_button_item,null);
            if (bt!=null) {
                setViewPay(bt);
            }
        }
    }
    public void setStrokeWidth(int value)
    {

        strokeWidth=(float)value*getContext().getResources().getDisplayMetrics().density;

    }

    public void setViewPay(View view)
    {
        // Uses ancho and alto as they are now, so both are 0 if this is called before the first
        // draw.
        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(ancho, alto);


        lparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        tolog(" setViewPay "+ancho+" "+alto);
        this.addView(view,lparam);
view.setVisibility(VISIBLE);

    }

    public void setReference(View ref)
    {

        paybt=ref;
    }

    public static void tolog (String msg)
    {
    }
}
