package com.dortaro.moca.location.geojson;

/**
 * Visitor over the GeoJson object types.
 * @param <T> the result type of each visit
 */
public interface GeoJsonObjectVisitor<T> {
    /**
     * The overload called is chosen from the static type in each subclass's accept. Each concrete
     * type must therefore override accept with visitor.visit(this).
     */
    T visit(Feature feature);

    T visit(FeatureCollection featureCollection);

    T visit(GeometryCollection geometryCollection);

    T visit(LineString lineString);

    T visit(MultiLineString multiLineString);

    T visit(MultiPoint multiPoint);

    T visit(MultiPolygon multiPolygon);

    T visit(Point point);

    T visit(Polygon polygon);

    /**
     * Default implementation that returns null for every object type, so subclasses
     * only need to override the visits they care about.
     *
     * @param <T> The return type parameter to GeoJsonObjectVisitor
     */
    class Adapter<T> implements GeoJsonObjectVisitor<T> {
        @Override
        public T visit(Feature feature) {
            return null;
        }

        @Override
        public T visit(FeatureCollection featureCollection) {
            return null;
        }

        @Override
        public T visit(GeometryCollection geometryCollection) {
            return null;
        }

        @Override
        public T visit(LineString lineString) {
            return null;
        }

        @Override
        public T visit(MultiLineString multiLineString) {
            return null;
        }

        @Override
        public T visit(MultiPoint multiPoint) {
            return null;
        }

        @Override
        public T visit(MultiPolygon multiPolygon) {
            return null;
        }

        @Override
        public T visit(Point point) {
            return null;
        }

        @Override
        public T visit(Polygon polygon) {
            return null;
        }
    }
}
