package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Clase modelo para los gastos/ahorros mensuales
 */
public class MonthExpenses {
    /**
     * Six digits: four for the year, then two for the month, with no separator.
     */
    private static final String dateFormat = "yyyyMM";
    private static final String outDateFormat = "MMMM yyyy";

    @SerializedName("mes")
    private String month;
    @SerializedName("consumos")
    private List<Expense> expenses;
    @SerializedName("ahorros")
    private List<Expense> savings;

    /**
     * Returns a new formatter on each call, since SimpleDateFormat is not thread-safe.
     */
    public static SimpleDateFormat getDateFormat(String lang) {
        return new SimpleDateFormat(MonthExpenses.dateFormat, new Locale(lang));
    }

    public static SimpleDateFormat getOutDateFormat (String lang) {
        return new SimpleDateFormat(MonthExpenses.outDateFormat, new Locale(lang));
    }

    /**
     * Constructor.
     */
    public MonthExpenses() {
        // Defaults to the current month in the device's time zone. Gson uses this constructor, so
        // keys missing from the JSON leave the current month and empty, non-null lists.
        this.month = MonthExpenses.getDateFormat("es").format(new Date());
        this.expenses = new ArrayList<>();
        this.savings = new ArrayList<>();
    }

    /**
     * Constructor.
     * @param month String con el mes
     * @param expenses List de Expense con los consumos
     * @param savings List de Expense con los ahorros
     */
    public MonthExpenses(String month, List<Expense> expenses, List<Expense> savings) {
        // Stores the given lists as they are; a null argument stays null here, unlike with the
        // default constructor.
        this.month = month;
        this.expenses = expenses;
        this.savings = savings;
    }

    /**
     * Getter para expenses
     * @return El campo expenses
     */
    public List<Expense> getExpenses() {
        return expenses;
    }

    /**
     * Getter para month
     * @return El campo month
     */
    public String getMonth() {
        return month;
    }

    /**
     * Getter para savings
     * @return El campo savings
     */
    public List<Expense> getSavings() {
        return savings;
    }

    /**
     * Setter para expenses
     * @param expenses El valor para expenses
     */
    public void setExpenses(List<Expense> expenses) {
        this.expenses = expenses;
    }

    /**
     * Setter para month
     * @param month El valor para month
     */
    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * Setter para savings
     * @param savings El valor para savings
     */
    public void setSavings(List<Expense> savings) {
        this.savings = savings;
    }

    /**
     * Método toString
     * @return Nuestro objeto convertido a String
     */

    @Override
    public String toString() {
        return "MonthExpenses{" +
                "month='" + month + '\'' +
                ", expenses=" + expenses +
                ", savings=" + savings +
                '}';
    }
}
