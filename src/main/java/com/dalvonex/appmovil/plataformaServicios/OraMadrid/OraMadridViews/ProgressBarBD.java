package com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dalvonex.appmovil.R;

/**
 * ProgressBar que dibuja el progreso como un circulo de puntos.
 */
public class ProgressBarBD  extends ProgressBar  {
    /**
     * Set from setProgress and read by draw; 0 to 100 covers the whole circle.
     */
    public int progress; //Progress
    public int ancho, alto; // ancho y alto del componente
    public boolean incremental;
    public Canvas canvasstage;


    public ProgressBarBD(Context context) {
        super(context);
    }


    // dibuja los  puntos en la grafica con un color segun el angulo
// alcance o no el progreso
    private void drawCircle(Canvas canvas, boolean incremental,int progreso) {
        /// calcula ls variables graficas
        int x = ancho / 2; // centro x
        int y = alto / 2; // centro y

        // 60 points 6 degrees apart cover 360. The loop runs i = 0..60, so the point at 360
        // degrees is drawn over the one at 0.
        int maxangles = 60; // puntos del circulo
        int seccion = 6; // tamaño de la seccion en grados
        // Keeps dots of radius 4 inside the view: width 100 gives centre 50 and radius 44.
        int radio = x - 6; // margen

      tolog (" variables  x y ancho alto maxangles seccion distance  radio"+x+" "+y   +" "+ancho+" "+alto+" "+maxangles+" "+seccion+" "+radio+" "+x);

        for (int i = 0; i<=maxangles;i++){ // mientras existan angulos
           System.out.println(i);
            tolog(" shape "+i);

            float angle = i * seccion; //  Vuelta completa 360/maxangles = seccion*maxangles =360 //

            double radians = Math.toRadians(angle); //Convierte a radianes
            int progreangle=getprogreAngle(angle); // calcula el progreso en una vuelta 0 a 100

            tolog("ANGULO I"+i+" "+radians );

            float px = (float) (radio * Math.cos(radians) + x); // positionx del punto
            float py = (float) (radio * Math.sin(radians) + y); //position

            tolog(" I"+i+" ANGULO "+angle+" x"+px+" y"+py);

            //  verifica progreso completo
            boolean full;

            // With progress 50, incremental fills points 0 to 30 (180 degrees, value 50).
            // Otherwise it stops at point 29 (174 degrees, value 48).
            if (incremental) // si es incremental incluye el punto cuyo porcentaje iguala el progreso
            {
                tolog("PROGRES ANGLE full si incremental");
                full = progreangle <= progreso;
            }
            else // si no incremental
            {
                tolog("PROGRES ANGLE full no incremental");
                full = progreangle < progreso;
            }


            tolog("PROGRES ANGLE full angle "+angle+"   %angle"+progreangle+"  isfull "+full+"     proggrespk " +progreso);

            if (full) // da color
            {
                Paint paint1 = new Paint();
                paint1.setStyle(Paint.Style.FILL);
                paint1.setColor(getResources().getColor(R.color.agua_marina));
                canvas.drawCircle(px, py,4, paint1); //Draw circle

            } else// no da color, dibuja solo el contorno
            {
                Paint paint1a = new Paint();
                paint1a.setStyle(Paint.Style.FILL);
                paint1a.setColor(Color.TRANSPARENT);
                // A stroke of 2 centred on radius 3 reaches radius 4, so empty dots match filled
                // ones in size.
                paint1a.setStyle(Paint.Style.STROKE);
                paint1a.setStrokeWidth(2);
                paint1a.setColor(getResources().getColor(R.color.agua_marina));
                canvas.drawCircle(px, py,3, paint1a);
            }

        }

    }



// obtiene el porcentaje de completado de un angulo
    private int getprogreAngle(float anguloParaCalculaciones) {
        float angle=anguloParaCalculaciones;
        // Truncates: 6 degrees gives 1, 180 gives 50, 360 gives 100.
        int restoA = (int)(angle*100/360);

        tolog("PROGRES ANGLE value "+angle+"  % "+restoA);
        return  restoA;
    }






    @Override
public void draw(Canvas canvas) {
    super.draw(canvas);

    tolog("ON DRAW ");

    // Size is read from the canvas on every draw, before drawCircle uses ancho and alto.
    canvasstage=canvas;
    ancho=canvas.getWidth();
    alto=canvas.getHeight();

    drawCircle(canvas,incremental,progress);
tolog("canvas create "+canvas.getWidth());


}

    /*
    incremental implica que el punto cuyo porcentaje iguala el progreso tambien se colorea
*/
    public void setIncremental(Boolean incr) {

        // The Boolean is unboxed, so null throws NullPointerException. The change shows only on
        // the next draw.
        incremental=incr;


    }


    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);

        tolog("SET PROGRES  "+progress);
        // draw reads this copy, not getProgress.
        this.progress=progress;
        if (canvasstage!=null)
        {
            tolog("SET PROGRES  CANVAS STAGE"+canvasstage);
        }
    }


    public static  void tolog(String entra){
    }

    public ProgressBarBD(Context context,AttributeSet pral ) {
        super(context,pral);
        tolog("Init PROGRES A");
        if (canvasstage!=null)
            tolog("canvas ok");
        else
            tolog("canvas null");


    }

}
