/*
 * Location trigger data: a list of areas, each of which is either a polygon or a circle, told
 * apart by its type string.
 */
package com.elvivik.visioboxplayer.data.types.triggers;

import java.io.Serializable;

public class GeoTrigger extends BaseTrigger<GeoTrigger.Data> {
    public static final String TYPE = "location";

    public static class Data extends BaseTrigger.BaseTriggerData {
        /**
         * The array holds the abstract Location type, so it can mix polygons and circles.
         */
        public Location[] locations;

        /**
         * Polygon area whose type is fixed to "Polygon" by both constructors.
         */
        public static class PolygoneLocation extends Location<PolygoneLocation.PolygonGeometry> {
            public static final String TYPE = "Polygon";

            public static class PolygonGeometry implements Serializable {
                /**
                 * One float array per vertex.
                 */
                public float[][] coordinates;

                public PolygonGeometry() {
                }

                public PolygonGeometry(float[][] coordinates) {
                    this.coordinates = coordinates;
                }
            }

            /**
             * Leaves geometry null so that it can be assigned after construction.
             */
            public PolygoneLocation() {
                super(TYPE);
            }

            public PolygoneLocation(PolygonGeometry geometry) {
                super(TYPE, geometry);
            }
        }

        /**
         * Circle area whose type is fixed to "Circle"; its geometry is a single centre point plus
         * an integer radius.
         */
        public static class CircleLocation extends Location<CircleLocation.CircleGeometry> {
            public static final String TYPE = "Circle";

            public static class CircleGeometry implements Serializable {
                /**
                 * The centre point as a float array.
                 */
                public float[] coordinates;
                public int radius;

                public CircleGeometry() {
                }

                public CircleGeometry(float[] coordinates, int radius) {
                    this.coordinates = coordinates;
                    this.radius = radius;
                }
            }

            public CircleLocation() {
                super(TYPE);
            }

            public CircleLocation(CircleGeometry geometry) {
                super(TYPE, geometry);
            }
        }

        /**
         * Common base for areas, generic over the geometry class; subclasses pass their TYPE
         * constant so that the type string always matches the concrete class.
         */
        public static abstract class Location<Geometry> implements Serializable {
            public String type;
            public Geometry geometry;

            public Location(String type) {
                this.type = type;
            }

            public Location(String type, Geometry geometry) {
                this.type = type;
                this.geometry = geometry;
            }
        }
    }
}
