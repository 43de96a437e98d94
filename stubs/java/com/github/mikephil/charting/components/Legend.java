/*
 * Stand-in for MPAndroidChart: the chart's legend (the app only switches it off).
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
