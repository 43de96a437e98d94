/*
 * Holds a rating of an operation, with its score, comment, date and merchant id, which Gson maps
 * to Spanish keys. Two shared date formats are published as constants for callers that convert
 * dates. toString renders every field for logs.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;

public class MovementRating {

    /**
     * Year-month-day with dashes; outDateFormat below is day/month/year with slashes. Each is a
     * single static instance shared by every caller.
     */
    public static final SimpleDateFormat inDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat outDateFormat = new SimpleDateFormat("dd/MM/yyyy");

    @SerializedName("idOperacion")
    private String id;
    @SerializedName("puntuacion")
    private double rating;
    @SerializedName("comentario")
    private String comment;
    /**
     * date is kept as a raw string, and nothing in this class parses it with the formats above.
     */
    @SerializedName("fecha")
    private String date;
    @SerializedName("idComercio")
    private String establishmentId;

    /**
     * Sets the same values Java would give by default: rating 0 and every reference null.
     */
    public MovementRating() {
        id = null;
        rating = 0;
        comment = null;
        date = null;
        establishmentId = null;
    }

    public MovementRating(String id, double rating, String comment, String date, String establishmentId) {
        this.id = id;
        this.rating = rating;
        this.comment = comment;
        this.date = date;
        this.establishmentId = establishmentId;
    }

    public String getComment() {
        return this.comment;
    }

    public String getDate() {
        return this.date;
    }

    public String getEstablishmentId() {
        return this.establishmentId;
    }

    public String getId() {
        return this.id;
    }

    public double getRating() {
        return this.rating;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEstablishmentId(String establishmentId) {
        this.establishmentId = establishmentId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MovementRating{");
        sb.append("id='").append(id).append('\'');
        // The rating is wrapped in quotes, unlike the numeric fields in the other toString
        // methods, so the output reads rating='4.5'.
        sb.append(", rating='").append(rating).append('\'');
        sb.append(", comment='").append(comment).append('\'');
        sb.append(", date='").append(date).append('\'');
        sb.append(", establishmentId='").append(establishmentId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
