/*
 * Plain holder of a title, a subtitle and an integer position, with no Gson mapping.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.model;

public class DataReservationPk {

    private String title;
    private String subtitle;
    private int position;

    /**
     * Leaves title and subtitle null and position 0 until the setters are called.
     */
    public DataReservationPk(){

    }

    public DataReservationPk(String title, String subtitle, int position){
        this.title= title;
        this.subtitle = subtitle;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Wraps title and subtitle in single quotes, so a null one prints as 'null'.
     */
    @Override
    public String toString() {
        return "DataReservationPk{" +
                "title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", position=" + position +
                '}';
    }
}
