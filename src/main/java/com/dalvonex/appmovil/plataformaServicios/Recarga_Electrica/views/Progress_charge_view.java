/*
 * A custom view that draws charging progress as a ring of dots. Dots whose threshold has been
 * reached are drawn filled and the rest as outlines. While BaseActivity.recargaActiva is set, a
 * runnable on the main looper recomputes progreso from the charge start time every 5 seconds and
 * redraws. When no charge is active it sets progreso to -1 and hides the view. Attaching to a
 * window restarts this polling and detaching stops it. Dot positions are computed on the first
 * draw and cached in angulos.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;

import app.common.base.strings.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Progress_charge_view extends View {
    public MenuActivity activity;
    public int progreso=0;

    /**
     * Number of angular steps around the ring. The loop runs from 0 to maxangles inclusive, so 61
     * dots are drawn, and the last one sits at 360 degrees on top of the first.
     */
    public int maxangles=60;
    /**
     * Base dot radius: reached dots are drawn with radius radiobola+2 and pending dots with
     * radiobola-1.
     */
    public int radiobola=3;

    /**
     * Bound to the main looper so the polling runnable always runs on the UI thread, where
     * invalidate and setVisibility may be called.
     */
    public Handler handler=new Handler(Looper.getMainLooper());

    private Date dateini=null;

    public Progress_charge_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This constructor requires a MenuActivity context; any other context makes the cast throw
        // ClassCastException.
        this.activity = (MenuActivity) context;
        TrackableActivity.tolog("VISTA PRORESO INIT");
        // Polling starts only if a charge is active when the view is created or attached. If none is active
        // then, the runnable never runs and the view stays visible.
        if(BaseActivity.recargaActiva!=null){
            movePlayer0Runnable.run();
        }
    }

    /**
     * Each run reschedules itself 5000 ms later for as long as a charge is active. Once the charge
     * is gone it stops rescheduling and hides the view.
     */
    public Runnable movePlayer0Runnable=new Runnable() {
        @Override
        public void run() {
            if(BaseActivity.recargaActiva!=null){
                updateProgress();
                Progress_charge_view.this.invalidate();
                handler.postDelayed(this,5000);
            }else{
                progreso=-1;
                Progress_charge_view.this.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing pending callbacks first stops a second copy of the runnable from being queued
        // when the constructor has already started one.
        handler.removeCallbacks(movePlayer0Runnable);
        if(BaseActivity.recargaActiva!=null){
            movePlayer0Runnable.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(movePlayer0Runnable);
        super.onDetachedFromWindow();
    }

    public Progress_charge_view(Context context) {
        super(context);
    }

    private ArrayList<MyAngulo>angulos;
    /**
     * Places each dot on a circle centred in the view, inset by two dot radii. Subtracting 90
     * degrees puts dot 0 at the top, and with y pointing down the dots advance clockwise. Example:
     * width 200 gives radio 97 and radioserar 91, so dot 15 (90 degrees) lands 91 px right of the
     * centre with threshold 25.
     */
    private void loadAngulos(int width, int height,int radio) {
        int anguloeniteracion = 360 / maxangles;
        this.angulos = new ArrayList<MyAngulo>();
        float posicionpuntox = 0.0f;
        float posicionpuntoy = 0.0f;
        float angulo = 0.0f;
        double angRadianes = 0.0f;

        int niveldeprogreso = 0;
        int radioserar=radio-radiobola*2;
        for (int x = 0; x <= maxangles; x++) {
            float ang = x * anguloeniteracion;
            angulo = ang;
            double angleForYourCalculation = ang - 90;
            double angleInRadians = Math.toRadians(angleForYourCalculation);
            double fCenterX = width / 2;
            double fCenterY = height / 2;

            double fx1 = (fCenterX + radioserar * Math.cos(angleInRadians));
            double fy1 = (fCenterY + radioserar * Math.sin(angleInRadians));
            angRadianes = angleInRadians;
            posicionpuntox = (float) fx1;
            posicionpuntoy = (float) fy1;
            niveldeprogreso = getprogreAngle(ang);
            MyAngulo ang60 = new MyAngulo(x, posicionpuntox, posicionpuntoy, angulo, angRadianes, niveldeprogreso);
            this.angulos.add(ang60);
        }


    }

    /**
     * A dot is filled when its threshold is at or below progres. With progres -1 every dot is an
     * outline; with 0 only dot 0 is filled; with 100 all 61 dots are filled.
     */
    private void update( int progres,Canvas canvas) {
        DebugLog.logValue("UPDATE recarga progres ", progres);
        for(int x=0;x<=this.maxangles;x++){
            MyAngulo ang=angulos.get(x);
            int progresang=ang.getProgresangle();
            if(progresang<=progres){
                Paint mLinePaint = new Paint();
                mLinePaint.setStyle(Paint.Style.FILL);
                mLinePaint.setColor(this.activity.getResources().getColor(R.color.agua_marina));
                canvas.drawCircle(ang.getCx(), ang.getCy(), this.radiobola + 2, mLinePaint);
            }else{
                Paint mLinePaint = new Paint();
                mLinePaint.setStyle(Paint.Style.FILL);
                mLinePaint.setColor(0);
                mLinePaint.setStyle(Paint.Style.STROKE);
                mLinePaint.setStrokeWidth(1);
                mLinePaint.setColor(getResources().getColor(R.color.agua_marina));
                canvas.drawCircle(ang.getCx(), ang.getCy(), this.radiobola-1, mLinePaint);
            }
        }
    }


    /**
     * Converts an angle to a whole percentage, truncating: 6 degrees gives 1, 90 gives 25 and 360
     * gives 100.
     */
    private int getprogreAngle(float ang) {
        return (int)((ang*100)/360);
    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int radio=(width/2)-this.radiobola;
        // Positions are computed only on the first draw, using the size at that moment, and are
        // not recomputed if the view is later resized.
        if (this.angulos== null) {
            loadAngulos(width, height,radio);
        }
        update(this.progreso,canvas);
    }


    /**
     * Parses the start time as a UTC timestamp with milliseconds and a literal Z. If parsing
     * fails, dateini keeps its previous value: null on the first call, otherwise the last start
     * time parsed successfully.
     */
    private void updateProgress() {
        SimpleDateFormat formateador = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formateador.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            this.dateini = formateador.parse(BaseActivity.recargaActiva.getFechaIni());
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }
        if(this.dateini!=null){
            Date now= new Date();
            Calendar calendar=Calendar.getInstance();
            calendar.setTime(now);

            Calendar calendar2=Calendar.getInstance();
            calendar2.setTime(this.dateini);

            // Splits the elapsed milliseconds into days, hours, minutes and seconds, then folds
            // the days into hours so the 4-hour reduction below sees the total.
            long diff=calendar.getTimeInMillis()-calendar2.getTimeInMillis();
            int seconds=(int)(diff/1000)%60;
            int minutes=(int)(diff/(1000*60)%60);
            int horas = (int)(diff/(1000*60*60)%24);
            int days=(int)(diff/(1000*60*60*24));

            if(days>0){
                horas=horas+(days*24);
            }

            // elapsed time is taken within a repeating 4-hour cycle
            if(horas>=4){
                int frhoras=horas/4;
                horas=horas-(frhoras*4);
            }

            calendar.set(Calendar.SECOND,seconds);
            calendar.set(Calendar.MINUTE,minutes);
            calendar.set(Calendar.HOUR_OF_DAY,horas);
            calendar.getTime();
            Calendar calendar4=Calendar.getInstance();
            calendar4.set(Calendar.SECOND,0);
            calendar4.set(Calendar.MINUTE,0);
            calendar4.set(Calendar.HOUR_OF_DAY,2);
            calendar4.getTime();

            // Progress is the whole minutes inside the current 4-hour cycle out of 240. Example: 5
            // h 30 min elapsed gives horas 1, so 90 minutes, 37.5, truncated to 37.
            int thsegundos=(horas*60)+minutes+(seconds/60);
            int tsegundos= 240;
            double result = (((double)(thsegundos))*100.0)/((double)tsegundos);
            this.progreso=(Double.valueOf(result)).intValue();
        }
    }

    /**
     * One precomputed dot: its index, screen position, angle in degrees and radians, and the
     * progress percentage at which it turns filled.
     */
    public class MyAngulo {
        public int id;
        public float cx=0;
        public float cy=0;
        public float angle;
        public double angRadianes;
        public int progresangle;

        public MyAngulo(int id,float cx,float cy,float angle,double angRadianes,int progresangle) {
            this.id=id;
            this.angle=angle;
            this.angRadianes=angRadianes;
            this.cx=cx;
            this.cy=cy;
            this.progresangle=progresangle;
        }



        public double getAngRadianes() {
            return angRadianes;
        }

        public int getProgresangle() {
            return progresangle;
        }

        public float getAngle() {
            return angle;
        }

        public int getId() {
            return id;
        }

        public float getCx() {
            return cx;
        }

        public float getCy() {
            return cy;
        }

        public void setAngRadianes(double angRadianes) {
            this.angRadianes = angRadianes;
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }

        public void setCx(float cx) {
            this.cx = cx;
        }

        public void setCy(float cy) {
            this.cy = cy;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setProgresangle(int progresangle) {
            this.progresangle = progresangle;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("MyAngulo{");
            sb.append("id=").append(id);
            sb.append(", cx=").append(cx);
            sb.append(", cy=").append(cy);
            sb.append(", angle=").append(angle);
            sb.append(", angRadianes=").append(angRadianes);
            sb.append(", progresangle=").append(progresangle);
            sb.append('}');
            return sb.toString();
        }
    }
}
