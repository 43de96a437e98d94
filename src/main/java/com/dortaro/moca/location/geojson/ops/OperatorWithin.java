/*
 * Decides whether every position of a geometry lies inside an envelope shape, giving TRUE, FALSE,
 * or null when an input or type combination is not handled. execute screens the arguments and
 * hands off to pointWithinEnvelope, which picks the position lists by geometry class.
 * positionsWithinEnvelope walks those lists, and positionWithinEnvelope unwraps a Feature and
 * tests against a Polygon or MultiPolygon. A null result passes up unchanged, so callers must
 * treat it as distinct from false.
 */
package com.dortaro.moca.location.geojson.ops;

import com.dortaro.moca.location.geojson.Feature;
import com.dortaro.moca.location.geojson.GeoJsonObject;
import com.dortaro.moca.location.geojson.LineString;
import com.dortaro.moca.location.geojson.MultiLineString;
import com.dortaro.moca.location.geojson.MultiPoint;
import com.dortaro.moca.location.geojson.MultiPolygon;
import com.dortaro.moca.location.geojson.Point;
import com.dortaro.moca.location.geojson.Polygon;
import com.dortaro.moca.location.geojson.Position;

import java.util.List;

public class OperatorWithin {

  public static Boolean execute(GeoJsonObject geometry, GeoJsonObject envelope) {
    if (geometry != null && envelope != null) {
      if (geometry.isPoint()) {
        if (envelope.isEnvelope()) {
          return pointWithinEnvelope(geometry, envelope);
        }
      }
    }
    // Reached when either argument is null or when the isPoint or isEnvelope check fails.
    return null;
  }

  private static Boolean pointWithinEnvelope(GeoJsonObject geometry, GeoJsonObject envelope) {
    if (geometry instanceof Point) {
      return positionsWithinEnvelope(((Point)geometry).getCoordinates(), envelope);
    } else if (geometry instanceof MultiPoint) {
      return positionsWithinEnvelope(((MultiPoint)geometry).getCoordinates(), envelope);
    } else if (geometry instanceof LineString) {
      return positionsWithinEnvelope(((LineString)geometry).getCoordinates(), envelope);
    } else if (geometry instanceof MultiLineString) {
      // Each line string is checked in turn, and the first result that is not TRUE (FALSE or null)
      // ends the loop and is returned; an empty MultiLineString yields true.
      for (List<Position> positions : ((MultiLineString)geometry).getCoordinates()) {
        Boolean positionsWithinEnvelope = positionsWithinEnvelope(positions, envelope);
        if (positionsWithinEnvelope == null || !positionsWithinEnvelope) {
          return positionsWithinEnvelope;
        }
      }
      return true;
    }
    // other geometry types are not handled
    return null;
  }

  private static Boolean positionWithinEnvelope(Position x, GeoJsonObject envelope) {
    // A Feature is replaced by its geometry, so the shape inside it is what gets tested.
    if (envelope instanceof Feature) {
      envelope = ((Feature)envelope).getGeometry();
    }
    if (envelope instanceof Polygon) {
      return positionWithinPolygon(x, (Polygon) envelope);
    } else if (envelope instanceof MultiPolygon) {
      // The position must lie in at least one polygon; an empty MultiPolygon gives false.
      for (Polygon polygon : ((MultiPolygon)envelope).getCoordinates()) {
        if (positionWithinPolygon(x, polygon)) {
          return true;
        }
      }
      return false;
    }
    // Null for any other envelope type, including a Feature whose geometry is neither a Polygon
    // nor a MultiPolygon.
    return null;
  }

  private static boolean positionWithinPolygon(Position x, Polygon polygon) {
    // Holes are only consulted once the exterior ring contains the position.
    boolean isPositionWithin = OperatorUtils.pointInPolygon(x, polygon.getExteriorRing(), true);
    if (isPositionWithin) {
      // Falling inside any interior ring excludes the position; for example, a point inside the
      // outer ring but inside a hole gives false.
      for (List<Position> hole : polygon.getInteriorRings()) {
        if (OperatorUtils.pointInPolygon(x, hole, true)) {
          isPositionWithin = false;
          break;
        }
      }
    }
    return isPositionWithin;
  }

  /**
   * Checks whether all positions are inside the envelope
   *
   * @return TRUE if every position is inside the envelope, otherwise the result for the first position that is not
   */
  private static Boolean positionsWithinEnvelope(List<Position> positionsWithin, GeoJsonObject envelope) {
    // An empty list returns true, since there is no position to fail the test.
    for (Position position : positionsWithin) {
      Boolean positionWithinEnvelope = positionWithinEnvelope(position, envelope);
      if (positionWithinEnvelope == null || !positionWithinEnvelope) {
        return positionWithinEnvelope;
      }
    }
    return true;
  }
}
