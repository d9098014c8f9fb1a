/*
 * Stand-in for BeyondAR's world (see BeyondarObject): the user's position and the objects around
 * it.
 */
package com.beyondar.android.world;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class World {

    private List<BeyondarObject> objects = new ArrayList<BeyondarObject>();
    double latitude, longitude;

    public World(Context context) {
    }

    /** Objects show through the app's adapter views, so no default image is drawn. */
    public void setDefaultImage(int resId) {
    }

    public void setGeoPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void addBeyondarObject(BeyondarObject object) {
        objects.add(object);
    }

    public List<BeyondarObject> getBeyondarObjects() {
        return objects;
    }

    public void clearWorld() {
        objects.clear();
    }
}
