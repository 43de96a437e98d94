/*
 * Turns a promotion JSON object into display strings for an upgrade screen. The constructor maps
 * the JSON with mapeoPromocion and, when every key is present, runs apply_promotion. That step
 * settles each charge with calculoDescuento, sums them with calculoTotal, and stores raw doubles
 * and comma-decimal strings in public fields. The getters then join those strings with localized
 * labels and a euro sign. When mapping fails, pm and the string fields stay null, so getTitle,
 * getcodePromo and the contentEquals checks in the value getters would throw NullPointerException.
 */
package com.dalvonex.appmovil.utils;

import android.content.Context;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserPromotiontoUpgrade {
    public Promocion pm;
    /**
     * apply_promotion sets each of these to a two-decimal string with a comma separator when the
     * amount is positive, or to exactly "0" otherwise. The value getters test for "0" to show the
     * free text.
     */
    public String total;
    public String mantenimiento;
    public String alta;
    public String envio;
    /**
     * Raw doubles behind the strings above. The desc_ fields copy the DescuentoPromocion amounts,
     * so they hold what is charged for each item.
     */
    public double total_price;
    public double desc_mantenimiento;
    public double desc_alta;
    public double desc_envio;
    public DescuentoPromocion descuento_promo;
    public int maxletera;
    public int maxleterb;
    public int maxleter;
    public String titcoste;
    public String titenvio;

    private final Context context;

    public ParserPromotiontoUpgrade(JSONObject promotion, Context context) {
        this.context = context;
        this.pm = mapeoPromocion(promotion);
        maxleter = 0;
        titcoste = context.getString(R.string.promodetailsdispositivo) + ": ";
        titenvio = context.getString(R.string.promodetailsenvio) + ": ";
        // pm is null when any key is missing or cannot be converted. The computed fields then keep
        // their defaults: null strings and 0 doubles.
        if (pm != null)
            this.apply_promotion(pm);
    }

    private void apply_promotion(Promocion promotion) {
        //Calculamos los descuentos
        this.descuento_promo = calculoDescuento(promotion);
        // Must come after calculoDescuento, because calculoTotal reads the flags that call sets.
        this.total_price = calculoTotal(promotion, descuento_promo);

        // DecimalFormat uses the default locale's separator, so the result may already contain a
        // comma, and the replace calls below then change nothing.
        DecimalFormat formato = new DecimalFormat("#0.00");

        //Coste Mantenimiento
        this.desc_mantenimiento = descuento_promo.getDescuento_mantenimiento();
        this.mantenimiento = formato.format(desc_mantenimiento);
        // For example, 12.5 formats as "12.50" and becomes "12,50". Zero or a negative amount is
        // replaced by the bare "0", which the value getters treat as free.
        if (this.desc_mantenimiento > 0) {
            this.mantenimiento = mantenimiento.replace(".", ",");
        } else {
            this.mantenimiento = "0";
        }

        //Coste Alta
        this.desc_alta = descuento_promo.getDescuento_alta();
        this.alta = formato.format(desc_alta);
        if (this.desc_alta > 0) {
            this.alta = alta.replace(".", ",");
        } else {
            this.alta = "0";
        }

        //Coste envio
        this.desc_envio = descuento_promo.getDescuento_envio();
        this.envio = formato.format(desc_envio);
        if (this.desc_envio > 0) {
            this.envio = envio.replace(".", ",");
        } else {
            this.envio = "0";
        }

        //Total
        this.total = formato.format(total_price);
        if (this.total_price > 0) {
            this.total = total.replace(".", ",");
        } else {
            this.total = "0";
        }

    }

    public String getTitle() {
        return pm.getNombre();
    }

    public String getCosteDispositivo() {
        return titcoste + getValueCosteDispositivo();
    }

    public String getGastosEnvio() {
        return titenvio + getValueGastosEnvio();
    }

    public String getInfoAnual() {
        return context.getString(R.string.promodetailsanual) + ": " + getValueAnual();
    }

    // Metodos publicos
    public String getValueCosteDispositivo() {
        String retorno;
        // Matches the "0" written by apply_promotion, so a zero or negative alta shows the free
        // string. Otherwise eight leading spaces come before the amount and the euro sign.
        if (alta.contentEquals("0")) {
            retorno = "" + new StringBuilder().append(context.getString(R.string.free));
        } else {
            retorno = "" + new StringBuilder().append("        ").append(alta).append("\u20ac");
        }
        return retorno;
    }


    public String getValueAnual() {
        String textimpuesto = context.getString(R.string.tax);
        // The trimmed tax text follows the euro sign directly, with no space between them.
        return "" + new StringBuilder().append(mantenimiento).append("\u20ac").append(textimpuesto.trim());
    }

    public String getAmount() {
        String infoAnuales = context.getString(R.string.total_year);
        return "" + new StringBuilder().append("").append(total).append(infoAnuales);
    }

    public String getValueGastosEnvio() {
        String retorno;
        // Same free-text rule as getValueCosteDispositivo, but without the leading spaces.
        if (envio.contentEquals("0")) {
            retorno = "" + new StringBuilder().append(context.getString(R.string.free));
        } else {
            retorno = "" + new StringBuilder().append("").append(envio).append("\u20ac");
        }
        return retorno;
    }

    public String getcodePromo() {
        // Returns id_promocion, not the codigo_promocion value that is also mapped.
        String codigo = pm.getId_promocion();

        return codigo;
    }


    /**
     * Anade dos espacios al final, mas dos por cada caracter que falte hasta size.
     *
     * @param procesar texto a rellenar
     * @param size tamano de referencia
     * @return texto con los espacios anadidos
     */
    public static String padLeft(String procesar, int size) {
        // procesar must not be null, since new StringBuilder(null) throws. For example,
        // padLeft("ab", 5) gives diferencia 3, so 2 + 6 spaces are appended and the length is 10.
        // When procesar is already size or longer, diferencia is 0 or less and only the first two
        // spaces are added.
        StringBuilder builder = new StringBuilder(procesar);
        int diferencia = size - procesar.length();
        builder.append("  ");
        tolog("diferencia " + diferencia);
        for (int i = 0; i < diferencia; i++) {
            builder.append("  ");
        }
        tolog("diferencia exit" + builder.toString().length());
        return builder.toString();
    }

    /** ================================================================================
     * Metodos privados de los procesos
     ================================================================================ */

    /** Metodo para mapear los datos de la promocion
     * @param response
     * @return la promocion, o null si falta algun dato
     */
    private Promocion mapeoPromocion(JSONObject response) {
        // getString and getDouble throw JSONException when a key is missing or its value cannot be
        // converted. The first failure abandons the whole promotion.
        Promocion promocion = new Promocion();
        try {
            promocion.setError(response.getString("Error"));
            promocion.setAgregador_maximo(response.getDouble("agregador_maximo"));
            promocion.setAgregador_minimo(response.getDouble("agregador_minimo"));
            promocion.setCodigo_promocion(response.getString("codigo_promocion"));
            promocion.setDescripcion(response.getString("descripcion"));
            promocion.setCoste_actual(response.getDouble("coste_actual"));
            promocion.setCoste_mantenimiento(response.getDouble("coste_mantenimiento"));
            promocion.setCoste_envio(response.getDouble("coste_envio"));
            promocion.setDto_fijo_cuota_alta(response.getDouble("dto_fijo_cuota_alta"));
            promocion.setDto_fijo_cuota_envio(response.getDouble("dto_fijo_cuota_envio"));
            promocion.setDto_fijo_cuota_mant(response.getDouble("dto_fijo_cuota_mant"));
            promocion.setDto_porc_cuota_alta(response.getDouble("dto_porc_cuota_alta"));
            promocion.setDto_porc_cuota_envio(response.getDouble("dto_porc_cuota_envio"));
            promocion.setDto_porc_cuota_mant(response.getDouble("dto_porc_cuota_mant"));
            promocion.setFecha_fin_aplicacion(response.getString("fecha_fin_aplicacion"));
            promocion.setFecha_inicio_aplicacion(response.getString("fecha_inicio_aplicacion"));
            promocion.setId_promo_fact(response.getString("id_promo_fact"));
            promocion.setId_promocion(response.getString("id_promocion"));
            promocion.setMensaje(response.getString("mensaje"));
            promocion.setNombre(response.getString("nombre"));
            promocion.setNum_max_usos(response.getDouble("num_max_usos"));
            promocion.setNum_usos(response.getDouble("num_usos"));
            promocion.setRango_maximo(response.getDouble("rango_maximo"));
            promocion.setRango_minimo(response.getDouble("rango_minimo"));
            promocion.setUrl_info(response.getString("url_info"));
            promocion.setLeyenda_precio(response.getString("leyenda_precio"));
            tolog(promocion.toString());
            tolog("Mapeo promocion " + "Datos de discount_with_shadow_icon mapeados correctamente");
            tolog("Mapeo promocion " + "promocion " + promocion.toString());
        } catch (JSONException e) {
            // The null result makes the constructor skip apply_promotion. The exception is
            // reported to Crashlytics and not rethrown.
            promocion = null;
            Crashlytics.logException(e);
            tolog("Mapeo promocion " + "ERROR " + e.getMessage());
        }
        return promocion;
    }


    /** Metodo para calcular el descuento a aplicar
     * @param promocion_app
     * @return DescuentoPromocion
     */
    private DescuentoPromocion calculoDescuento(Promocion promocion_app) {
        // Each of the three charges follows the same rule. With no fixed and no percentage
        // discount, the amount is the original cost and the flag stays false. Otherwise the flag
        // is set and the fixed value stored, and a percentage, if also present, overwrites it with
        // the cost left after it. For example, coste_mantenimiento 60 with dto_fijo 10 and
        // dto_porc 25 gives 45, and the 10 is discarded.
        DescuentoPromocion descuento_promo = new DescuentoPromocion();

        //Aplicando el valor de descuento del mantenimiento
        if (promocion_app.getDto_fijo_cuota_mant() == 0 && promocion_app.getDto_porc_cuota_mant() == 0) {

            descuento_promo.setDescuento_mantenimiento(promocion_app.getCoste_mantenimiento());

        } else {
            descuento_promo.setBool_descuento_mantenimiento(true);
            if (promocion_app.getDto_fijo_cuota_mant() != 0) {
                descuento_promo.setDescuento_mantenimiento(promocion_app.getDto_fijo_cuota_mant());
            }
            if (promocion_app.getDto_porc_cuota_mant() != 0) {
                double descuento_mant = calculoPorcentaje(promocion_app.getDto_porc_cuota_mant(), promocion_app.getCoste_mantenimiento());
                descuento_promo.setDescuento_mantenimiento(descuento_mant);
            }
        }

        //Aplicando el valor de descuento del dispositivo
        if (promocion_app.getDto_fijo_cuota_alta() == 0 && promocion_app.getDto_porc_cuota_alta() == 0) {
            // The alta charge starts from coste_actual.
            descuento_promo.setDescuento_alta(promocion_app.getCoste_actual());
        } else {
            descuento_promo.setBool_descuento_alta(true);
            if (promocion_app.getDto_fijo_cuota_alta() != 0) {
                descuento_promo.setDescuento_alta(promocion_app.getDto_fijo_cuota_alta());
            }
            if (promocion_app.getDto_porc_cuota_alta() != 0) {
                double descuento_alta = calculoPorcentaje(promocion_app.getDto_porc_cuota_alta(), promocion_app.getCoste_actual());
                descuento_promo.setDescuento_alta(descuento_alta);
            }
        }

        //Aplicando el valor de descuento del envio
        if (promocion_app.getDto_fijo_cuota_envio() == 0 && promocion_app.getDto_porc_cuota_envio() == 0) {
            descuento_promo.setDescuento_envio(promocion_app.getCoste_envio());
        } else {
            descuento_promo.setBool_descuento_envio(true);
            if (promocion_app.getDto_fijo_cuota_envio() != 0) {
                descuento_promo.setDescuento_envio(promocion_app.getDto_fijo_cuota_envio());
            }
            if (promocion_app.getDto_porc_cuota_envio() != 0) {
                double descuento_envio = calculoPorcentaje(promocion_app.getDto_porc_cuota_envio(), promocion_app.getCoste_envio());
                descuento_promo.setDescuento_envio(descuento_envio);
            }
        }
        return descuento_promo;
    }

    /** Aplica el procentaje sobre el valor original
     * @param porc
     * @param base
     * @return Double
     */
    private Double calculoPorcentaje(Double porc, Double base) {
        // For example, porc 25 on base 60 gives 60 - 15 = 45. A porc of 100 gives 0, and a porc
        // above 100 gives a negative amount, which apply_promotion then displays as "0".
        return (base - ((base * porc) / 100));
    }

    /** Calcula el total final de los value de la promocion
     * @param promocion_app
     * @param descuento_promo
     * @return Double
     */
    private Double calculoTotal(Promocion promocion_app, DescuentoPromocion descuento_promo) {
        // calculoDescuento already stores the original cost whenever a flag is false, so both
        // branches of each ternary give the same value. The total is therefore the sum of the
        // three DescuentoPromocion amounts, for example 45 + 120 + 0 = 165.
        double total_coste = 0;
        double coste_envio_total = 0;
        double costes_mant_total = 0;
        double coste_actual_total = 0;

        coste_envio_total = descuento_promo.isBool_descuento_envio() ? descuento_promo.getDescuento_envio() : promocion_app.getCoste_envio();

        costes_mant_total = descuento_promo.isBool_descuento_mantenimiento() ? descuento_promo.getDescuento_mantenimiento() : promocion_app.getCoste_mantenimiento();

        coste_actual_total = descuento_promo.isBool_descuento_alta() ? descuento_promo.getDescuento_alta() : promocion_app.getCoste_actual();

        total_coste = coste_envio_total + costes_mant_total + coste_actual_total;

        return total_coste;
    }

    /** Metodo para log; no produce salida
     * @param log
     */
    public static void tolog(String log) {
    }

}
