/*
 * Holds the outcome of a promotion for three charges: mantenimiento, alta and envio. For each
 * charge there is a flag and an amount. calculoDescuento in ParserPromotiontoUpgrade fills both,
 * and calculoTotal and apply_promotion read them back.
 */
package com.dalvonex.appmovil.utils;

public class DescuentoPromocion {

    /**
     * calculoDescuento sets a flag to true only when a fixed or a percentage discount exists for
     * that charge. While it stays false, the matching amount holds the undiscounted cost.
     */
    private boolean bool_descuento_mantenimiento = false;

    private boolean bool_descuento_alta = false;

    private boolean bool_descuento_envio = false;

    /**
     * These hold the value calculoDescuento settles on, not the amount taken off. That is the
     * original cost when no discount applies, otherwise the fixed value, or the cost left after
     * the percentage when one is present.
     */
    private double descuento_mantenimiento = 0;
    private double descuento_alta = 0;
    private double descuento_envio = 0;


    public double getDescuento_alta() {
        return descuento_alta;
    }

    public double getDescuento_envio() {
        return descuento_envio;
    }

    public double getDescuento_mantenimiento() {
        return descuento_mantenimiento;
    }

    public boolean isBool_descuento_alta() {
        return bool_descuento_alta;
    }

    public boolean isBool_descuento_envio() {
        return bool_descuento_envio;
    }

    public boolean isBool_descuento_mantenimiento() {
        return bool_descuento_mantenimiento;
    }

    public void setBool_descuento_alta(boolean bool_descuento_alta) {
        this.bool_descuento_alta = bool_descuento_alta;
    }

    public void setBool_descuento_envio(boolean bool_descuento_envio) {
        this.bool_descuento_envio = bool_descuento_envio;
    }

    public void setBool_descuento_mantenimiento(boolean bool_descuento_mantenimiento) {
        this.bool_descuento_mantenimiento = bool_descuento_mantenimiento;
    }

    public void setDescuento_alta(double descuento_alta) {
        this.descuento_alta = descuento_alta;
    }

    public void setDescuento_envio(double descuento_envio) {
        this.descuento_envio = descuento_envio;
    }

    public void setDescuento_mantenimiento(double descuento_mantenimiento) {
        this.descuento_mantenimiento = descuento_mantenimiento;
    }
}
