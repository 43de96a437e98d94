/*
 * Declares an empty operator class with no members or behaviour.
 */
package com.dortaro.moca.location.geojson.ops;

public class OperatorIntersects {
}
