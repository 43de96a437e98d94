/*
 * Describes a promotion read from JSON, with a device cost, a maintenance cost and a delivery
 * cost, each paired with a percentage discount and a fixed discount. Each calculate method
 * combines one cost with its pair, and calculateTotalCost subtracts every discount from its cost
 * and sums the three results. Identity rests on promotionId alone: equals compares it ignoring
 * case, and hashCode folds case the same way so equal promotions hash alike. Fields are public and
 * also have getters and setters, so callers can change them either way.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class Promotion {

    /**
     * Error text carried in the same JSON object; no method here acts on it.
     */
    @SerializedName("error")
    public String error;

    /**
     * Sole basis of equals and hashCode, compared ignoring case.
     */
    @SerializedName("id_promocion")
    public String promotionId;

    @SerializedName("codigo_agrupador")
    public String groupingCode;

    @SerializedName("nombre")
    public String name;
    @SerializedName("mensaje")
    public String menssage;
    @SerializedName("codigo_promocion")
    public String promotionCode;
    /**
     * Use counts are Double, so a whole number in the JSON is held as a value such as 3.0, and a
     * missing key stays null.
     */
    @SerializedName("num_usos")
    public Double usesNumber;
    @SerializedName("num_max_usos")
    public Double maxUsesNumber;
    @SerializedName("id_promo_fact")
    public String promoFactId;
    /**
     * The three costs are primitive double, so a key missing from the JSON leaves them at 0.0,
     * unlike the Double discount fields below, which stay null.
     */
    @SerializedName("coste_actual")
    public double currentCost;
    @SerializedName("coste_mantenimiento")
    public double maintenanceCost;
    @SerializedName("coste_envio")
    public double deliveryCost;
    /**
     * Each discount pair applies to one cost: the percentage is read out of 100 and the fixed part
     * is added after it, so 20 and 1 on a cost of 10 give 10 * 20 / 100 + 1 = 3.
     */
    @SerializedName("dto_fijo_cuota_alta")
    public Double purchaseQuotaFixedDiscount;
    @SerializedName("dto_porc_cuota_alta")
    public Double purchaseQuotaPercentageDiscount;
    @SerializedName("dto_fijo_cuota_mant")
    public Double maintenanceQuotaFixedDiscount;
    @SerializedName("dto_porc_cuota_mant")
    public Double maintenanceQuotaPercentageDiscount;
    @SerializedName("dto_fijo_cuota_envio")
    public Double deliveryQuotaFixedDiscount;
    @SerializedName("dto_porc_cuota_envio")
    public Double deliveryQuotaPercentageDiscount;
    /**
     * Dates are kept as raw strings; nothing in this class parses or compares them.
     */
    @SerializedName("fecha_inicio_aplicacion")
    public String applicationStartDate;
    @SerializedName("fecha_fin_aplicacion")
    public String applicationEndDate;
    @SerializedName("descripcion")
    public String description;
    @SerializedName("url_info")
    public String infoUrl;
    /**
     * Range and aggregator bounds are only stored and printed; no calculation here uses them.
     */
    @SerializedName("rango_minimo")
    public Double minRange;
    @SerializedName("rango_maximo")
    public Double maxRange;
    @SerializedName("agregador_minimo")
    public Double minAggregator;
    @SerializedName("agregador_maximo")
    public Double maxAggregator;
    @SerializedName("leyenda_precio")
    public String legendPrice;

    public Promotion() {
    }

    /**
     * Takes all twenty-seven values in field declaration order; the three costs are primitive, so
     * they cannot be passed as null.
     */
    public Promotion(String error, String promotionId, String groupingCode, String name, String menssage, String promotionCode, Double usesNumber, Double maxUsesNumber, String promoFactId, double currentCost, double maintenanceCost, double deliveryCost, Double purchaseQuotaFixedDiscount, Double purchaseQuotaPercentageDiscount, Double maintenanceQuotaFixedDiscount, Double maintenanceQuotaPercentageDiscount, Double deliveryQuotaFixedDiscount, Double deliveryQuotaPercentageDiscount, String applicationStartDate, String applicationEndDate, String description, String infoUrl, Double minRange, Double maxRange, Double minAggregator, Double maxAggregator, String legendPrice) {
        this.error = error;
        this.promotionId = promotionId;
        this.groupingCode = groupingCode;
        this.name = name;
        this.menssage = menssage;
        this.promotionCode = promotionCode;
        this.usesNumber = usesNumber;
        this.maxUsesNumber = maxUsesNumber;
        this.promoFactId = promoFactId;
        this.currentCost = currentCost;
        this.maintenanceCost = maintenanceCost;
        this.deliveryCost = deliveryCost;
        this.purchaseQuotaFixedDiscount = purchaseQuotaFixedDiscount;
        this.purchaseQuotaPercentageDiscount = purchaseQuotaPercentageDiscount;
        this.maintenanceQuotaFixedDiscount = maintenanceQuotaFixedDiscount;
        this.maintenanceQuotaPercentageDiscount = maintenanceQuotaPercentageDiscount;
        this.deliveryQuotaFixedDiscount = deliveryQuotaFixedDiscount;
        this.deliveryQuotaPercentageDiscount = deliveryQuotaPercentageDiscount;
        this.applicationStartDate = applicationStartDate;
        this.applicationEndDate = applicationEndDate;
        this.description = description;
        this.infoUrl = infoUrl;
        this.minRange = minRange;
        this.maxRange = maxRange;
        this.minAggregator = minAggregator;
        this.maxAggregator = maxAggregator;
        this.legendPrice = legendPrice;
    }

    /**
     * Percentage share of deliveryCost plus the fixed delivery discount; both Double fields are
     * unboxed, so each must be non-null or the call throws NullPointerException, even when one of
     * them would be zero.
     */
    public double calculateDeliveryDiscount() {
        return deliveryCost*deliveryQuotaPercentageDiscount/100+deliveryQuotaFixedDiscount;
    }

    /**
     * Same formula applied to currentCost with the purchase quota pair, which gives the discount
     * on the device.
     */
    public double calculateDeviceDiscount() {
        return currentCost*purchaseQuotaPercentageDiscount/100+purchaseQuotaFixedDiscount;
    }

    /**
     * Same formula applied to maintenanceCost with the maintenance quota pair.
     */
    public double calculateMaintenanceDiscount() {
        return maintenanceCost*maintenanceQuotaPercentageDiscount/100+maintenanceQuotaFixedDiscount;
    }

    /**
     * Calls all three discount methods, so all six discount fields must be non-null. Nothing caps
     * a discount at its cost, so the total can fall below zero. Example: maintenance 10 at 20%
     * plus 1 gives 7, delivery 5 at 0% plus 0 gives 5, device 100 at 10% plus 5 gives 85, total
     * 97.
     */
    public double calculateTotalCost() {
        double  totalMaintenance = (maintenanceCost-calculateMaintenanceDiscount());
        double  totalDelivery = (deliveryCost-calculateDeliveryDiscount());
        double  totalDevice = (currentCost-calculateDeviceDiscount());
        return totalMaintenance+totalDelivery+totalDevice;
    }

    @Override
    public boolean equals(Object obj) {
        // Only this object's promotionId is dereferenced, so it must be non-null; a null id on the
        // other object simply makes equalsIgnoreCase return false.
        if (obj == null || !(obj instanceof Promotion))
            return false;
        else
            return promotionId.equalsIgnoreCase(((Promotion) obj).getPromotionId());
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0 instead of throwing.
        if (promotionId == null)
            return 0;
        // Uses the same multiply-by-31 accumulation as String.hashCode, but over case-folded
        // characters.
        int hash = 0;
        for (int i = 0; i < promotionId.length(); i++)
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(promotionId.charAt(i)));
        return hash;
    }

    public String getApplicationEndDate() {
        return applicationEndDate;
    }

    public String getApplicationStartDate() {
        return applicationStartDate;
    }

    /**
     * Getters return the live values, and the calculate methods read the fields on every call, so
     * results are never cached.
     */
    public double getCurrentCost() {
        return currentCost;
    }

    public double getDeliveryCost() {
        return deliveryCost;
    }

    public Double getDeliveryQuotaFixedDiscount() {
        return deliveryQuotaFixedDiscount;
    }

    public Double getDeliveryQuotaPercentageDiscount() {
        return deliveryQuotaPercentageDiscount;
    }

    public String getDescription() {
        return description;
    }

    public String getError() {
        return error;
    }

    public String getGroupingCode() {
        return groupingCode;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public String getLegendPrice() {
        return legendPrice;
    }

    public double getMaintenanceCost() {
        return maintenanceCost;
    }

    public Double getMaintenanceQuotaFixedDiscount() {
        return maintenanceQuotaFixedDiscount;
    }

    public Double getMaintenanceQuotaPercentageDiscount() {
        return maintenanceQuotaPercentageDiscount;
    }

    public Double getMaxAggregator() {
        return maxAggregator;
    }

    public Double getMaxRange() {
        return maxRange;
    }

    public Double getMaxUsesNumber() {
        return maxUsesNumber;
    }

    public String getMenssage() {
        return menssage;
    }

    public Double getMinAggregator() {
        return minAggregator;
    }

    public Double getMinRange() {
        return minRange;
    }

    public String getName() {
        return name;
    }

    public String getPromoFactId() {
        return promoFactId;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public Double getPurchaseQuotaFixedDiscount() {
        return purchaseQuotaFixedDiscount;
    }

    public Double getPurchaseQuotaPercentageDiscount() {
        return purchaseQuotaPercentageDiscount;
    }

    public Double getUsesNumber() {
        return usesNumber;
    }

    public void setApplicationEndDate(String applicationEndDate) {
        this.applicationEndDate = applicationEndDate;
    }

    public void setApplicationStartDate(String applicationStartDate) {
        this.applicationStartDate = applicationStartDate;
    }

    /**
     * Changing a cost or discount through these setters changes what the next calculate call
     * returns.
     */
    public void setCurrentCost(double currentCost) {
        this.currentCost = currentCost;
    }

    public void setDeliveryCost(double deliveryCost) {
        this.deliveryCost = deliveryCost;
    }

    public void setDeliveryQuotaFixedDiscount(Double deliveryQuotaFixedDiscount) {
        this.deliveryQuotaFixedDiscount = deliveryQuotaFixedDiscount;
    }

    public void setDeliveryQuotaPercentageDiscount(Double deliveryQuotaPercentageDiscount) {
        this.deliveryQuotaPercentageDiscount = deliveryQuotaPercentageDiscount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setGroupingCode(String groupingCode) {
        this.groupingCode = groupingCode;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public void setLegendPrice(String legendPrice) {
        this.legendPrice = legendPrice;
    }

    public void setMaintenanceCost(double maintenanceCost) {
        this.maintenanceCost = maintenanceCost;
    }

    public void setMaintenanceQuotaFixedDiscount(Double maintenanceQuotaFixedDiscount) {
        this.maintenanceQuotaFixedDiscount = maintenanceQuotaFixedDiscount;
    }

    public void setMaintenanceQuotaPercentageDiscount(Double maintenanceQuotaPercentageDiscount) {
        this.maintenanceQuotaPercentageDiscount = maintenanceQuotaPercentageDiscount;
    }

    public void setMaxAggregator(Double maxAggregator) {
        this.maxAggregator = maxAggregator;
    }

    public void setMaxRange(Double maxRange) {
        this.maxRange = maxRange;
    }

    public void setMaxUsesNumber(Double maxUsesNumber) {
        this.maxUsesNumber = maxUsesNumber;
    }

    public void setMenssage(String menssage) {
        this.menssage = menssage;
    }

    public void setMinAggregator(Double minAggregator) {
        this.minAggregator = minAggregator;
    }

    public void setMinRange(Double minRange) {
        this.minRange = minRange;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPromoFactId(String promoFactId) {
        this.promoFactId = promoFactId;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public void setPurchaseQuotaFixedDiscount(Double purchaseQuotaFixedDiscount) {
        this.purchaseQuotaFixedDiscount = purchaseQuotaFixedDiscount;
    }

    public void setPurchaseQuotaPercentageDiscount(Double purchaseQuotaPercentageDiscount) {
        this.purchaseQuotaPercentageDiscount = purchaseQuotaPercentageDiscount;
    }

    public void setUsesNumber(Double usesNumber) {
        this.usesNumber = usesNumber;
    }

    @Override
    public String toString() {
        // Lists every field except groupingCode, quoting the string values and printing the
        // numbers bare.
        return "Promotion{" +
                "error='" + error + '\'' +
                ", promotionId='" + promotionId + '\'' +
                ", name='" + name + '\'' +
                ", menssage='" + menssage + '\'' +
                ", promotionCode='" + promotionCode + '\'' +
                ", usesNumber=" + usesNumber +
                ", maxUsesNumber=" + maxUsesNumber +
                ", promoFactId='" + promoFactId + '\'' +
                ", currentCost=" + currentCost +
                ", maintenanceCost=" + maintenanceCost +
                ", deliveryCost=" + deliveryCost +
                ", purchaseQuotaFixedDiscount=" + purchaseQuotaFixedDiscount +
                ", purchaseQuotaPercentageDiscount=" + purchaseQuotaPercentageDiscount +
                ", maintenanceQuotaFixedDiscount=" + maintenanceQuotaFixedDiscount +
                ", maintenanceQuotaPercentageDiscount=" + maintenanceQuotaPercentageDiscount +
                ", deliveryQuotaFixedDiscount=" + deliveryQuotaFixedDiscount +
                ", deliveryQuotaPercentageDiscount=" + deliveryQuotaPercentageDiscount +
                ", applicationStartDate='" + applicationStartDate + '\'' +
                ", applicationEndDate='" + applicationEndDate + '\'' +
                ", description='" + description + '\'' +
                ", infoUrl='" + infoUrl + '\'' +
                ", minRange=" + minRange +
                ", maxRange=" + maxRange +
                ", minAggregator=" + minAggregator +
                ", maxAggregator=" + maxAggregator +
                ", legendPrice='" + legendPrice + '\'' +
                '}';
    }
}
