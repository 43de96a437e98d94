/*
 * Stand-in for MPAndroidChart: a vertical axis (the app only switches them off).
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
