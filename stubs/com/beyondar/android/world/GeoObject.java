/*
 * Stand-in for BeyondAR's geo-located world object (see BeyondarObject).
 */
package com.beyondar.android.world;

public class GeoObject extends BeyondarObject {

    double latitude, longitude;

    public GeoObject(long id) {
        super(id);
    }

    public void setGeoPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
