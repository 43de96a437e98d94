/*
 * Maps an hour of the day to a coarse period: 6-13 gives MORNING, 14-16 AFTERNOON, 17-21 EVENING,
 * and any other value, such as 23 or 24, gives NIGHT.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

public class DayTime {

    public enum Times {MORNING, AFTERNOON, EVENING, NIGHT}

    public static Times getDayTime(int hour) {
        Times dayTime = Times.NIGHT;
        if (hour >= 6 && hour < 22) {
            if (hour < 14) {
                dayTime = Times.MORNING;
            } else if (hour < 17) {
                dayTime = Times.AFTERNOON;
            } else {
                dayTime = Times.EVENING;
            }
        }
        return dayTime;
    }

}
