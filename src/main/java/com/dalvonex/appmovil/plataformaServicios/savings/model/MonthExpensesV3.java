/*
 * Holds one month of spending data with the JSON keys that Gson maps through @SerializedName: a
 * month string, a list of expenses, a list of savings and a list of detailed consumption rows held
 * by the inner ExpenseDetail class. The no-argument constructor fills in the current month and
 * empty lists, so a new instance has no null lists. The static helpers pair the three pattern
 * constants with a locale and return a new SimpleDateFormat for reading or displaying month and
 * day strings.
 */
package com.dalvonex.appmovil.plataformaServicios.savings.model;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Expense;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MonthExpensesV3 {

    @SerializedName("mes")private String month;

    @SerializedName("consumos")private List<Expense> expenses;
    @SerializedName("ahorros")private List<Expense> savings;

    @SerializedName("consumosDesglose") private List<ExpenseDetail> consumosDesgloses;


    /**
     * Pattern of the stored month key: four-digit year then two-digit month, six digits with no
     * separator.
     */
    private static final String dateFormat = "yyyyMM";
    /**
     * Display pattern with the full month name, spelled in the language of the locale passed to
     * getOutDateFormat, followed by the year.
     */
    private static final String outDateFormat = "MMMM yyyy";

    /**
     * Day-level pattern used by getOutDateFormatDetail.
     */
    private static final String outDateFormatdetail = "yyyy-MM-dd";


    public MonthExpensesV3(){
        // The default month is today's month in the yyyyMM pattern, so it has the same shape as a
        // month read from JSON.
        this.month = getDateFormat("es").format(new Date());

        // The lists start empty rather than null so a new instance can be iterated or appended to
        // at once.
        expenses = new ArrayList<Expense>();
        savings = new ArrayList<Expense>();
        consumosDesgloses = new ArrayList<ExpenseDetail>();
    }


     /**
      * Non-static inner class, so code outside MonthExpensesV3 needs an enclosing instance to
      * construct one, as in outer.new ExpenseDetail(...).
      */
     public class ExpenseDetail{

        @SerializedName("fecha")  private String fecha;
        @SerializedName("tipoServicio")  private String tipoServicio;
        @SerializedName("tipo")  private String tipo;
        /**
         * Boxed Double, so it is null when the amount is absent; unboxing it without a check
         * throws NullPointerException.
         */
        @SerializedName("importe")  private Double importe;
        @SerializedName("nombre")  private String nombre;

        public ExpenseDetail(String fecha, String tipoServicio, String tipo, Double importe, String nombre) {
            this.fecha = fecha;
            this.tipoServicio = tipoServicio;
            this.tipo = tipo;
            this.importe = importe;
            this.nombre = nombre;
        }

        public String getFecha() {
            return fecha;
        }

        public Double getImporte() {
            return importe;
        }

        public String getNombre() {
            return nombre;
        }

        public String getTipo() {
            return tipo;
        }

        public String getTipoServicio() {
            return tipoServicio;
        }

        public void setFecha(String fecha) {
            this.fecha = fecha;
        }

        public void setImporte(Double importe) {
            this.importe = importe;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public void setTipo(String tipo) {
            this.tipo = tipo;
        }

        public void setTipoServicio(String tipoServicio) {
            this.tipoServicio = tipoServicio;
        }

        @Override
        public String toString() {
            return "ExpenseDetail{" +
                    "fecha='" + fecha + '\'' +
                    ", tipoServicio='" + tipoServicio + '\'' +
                    ", tipo='" + tipo + '\'' +
                    ", importe=" + importe +
                    ", nombre='" + nombre + '\'' +
                    '}';
        }
    }



    /**
     * Builds a new SimpleDateFormat on each call, so no formatter instance is shared between
     * callers; the argument is passed to new Locale as a language code, such as "es".
     */
    public static SimpleDateFormat getDateFormat(String country){
        return new SimpleDateFormat(MonthExpensesV3.dateFormat, new Locale(country));
    }

    public static SimpleDateFormat getOutDateFormat(String country){
        return new SimpleDateFormat(MonthExpensesV3.outDateFormat, new Locale(country));
    }

    public static SimpleDateFormat getOutDateFormatDetail(String country){
        return new SimpleDateFormat(MonthExpensesV3.outDateFormatdetail, new Locale(country));
    }



    public List<MonthExpensesV3.ExpenseDetail> getConsumosDesgloses() {
        return consumosDesgloses;
    }

    public List<Expense> getExpenses() {
        return expenses;
    }

    public String getMonth() {
        return month;
    }

    public List<Expense> getSavings() {
        return savings;
    }

    public void setConsumosDesgloses(List<MonthExpensesV3.ExpenseDetail> consumosDesgloses) {
        this.consumosDesgloses = consumosDesgloses;
    }

    public void setExpenses(List<Expense> expenses) {
        this.expenses = expenses;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setSavings(List<Expense> savings) {
        this.savings = savings;
    }

    @Override
    public String toString() {
        return "MonthExpensesV3{" +
                "month='" + month + '\'' +
                ", expenses=" + expenses +
                ", savings=" + savings +
                ", consumosDesgloses=" + consumosDesgloses +
                '}';
    }

    /**
     * Stores the given list references as they are, without copying them and without replacing
     * null, unlike the no-argument constructor.
     */
    public MonthExpensesV3(String month, List<Expense> expenses, List<Expense> savings, List<ExpenseDetail> consumosDesgloses) {
        this.month = month;
        this.expenses = expenses;
        this.savings = savings;
        this.consumosDesgloses = consumosDesgloses;
    }
}
