/*
 * A latitude and longitude box tested with inclusive comparisons on all four sides.
 */
package cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils;

/**
 * An area bounded by two latitudes and two longitudes.
 */
public class GeoShape {

    private double north, south, east, west;

    public GeoShape(double north, double south, double east, double west) {
        this.north = north;
        this.south = south;
        this.east = east;
        this.west = west;
    }

    /**
     * The edges belong to the area.
     */
    public boolean containsGeoPointInsideTheArea(double latitude, double longitude) {
        // For example, a box built as (41.40, 41.37, 2.19, 2.15) contains (41.387, 2.17), and it
        // also contains a point lying exactly on 41.40.
        return latitude <= north && latitude >= south && longitude <= east && longitude >= west;
    }
}
