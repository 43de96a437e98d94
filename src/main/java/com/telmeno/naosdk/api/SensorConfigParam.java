/*
 * Immutable configuration entry that pairs a long id and a TSENSORTYPE with two int delays,
 * delayUp and delayDown.
 */
package com.telmeno.naosdk.api;

/**
 * Sensor config parameters
 * **/
public final class SensorConfigParam {
    public final long id;
    public final TSENSORTYPE type;

    public final int delayUp;
    public final int delayDown;

    /**
     * Nothing is checked, so type may be null and either delay may be zero or negative.
     */
    public SensorConfigParam(
            long id,
            TSENSORTYPE type,
            int delayUp,
            int delayDown) {
        this.id = id;
        this.type = type;
        this.delayUp = delayUp;
        this.delayDown = delayDown;
    }

    public long getId() {
        return this.id;
    }

    public TSENSORTYPE getType() {
        return this.type;
    }

    public int getDelayUp() {
        return this.delayUp;
    }

    public int getDelayDown() {
        return this.delayDown;
    }

    /**
     * For example SensorConfigParam{id=1,type=BLE,delayUp=100,delayDown=200}, with the enum
     * printed by name.
     */
    @Override public String toString() {
        return "SensorConfigParam{" +
                "id=" + this.id +
                "," + "type=" + this.type +
                "," + "delayUp=" + this.delayUp +
                "," + "delayDown=" + this.delayDown + "}";
    }
}
