package com.dortaro.moca.location.indoortracker;

/**
 * Power use of an indoor location client: HIGH locates more often, LOW saves battery.
 */
public enum PowerMode {
    HIGH, LOW
}
