/*
 * Stand-in for BeyondAR's world object (the BeyondAR camera library is served by no registry): an
 * id, a name and the screen point where BeyondarFragmentSupport shows it.
 */
package com.beyondar.android.world;

import android.graphics.PointF;

public class BeyondarObject {

    private long id;
    private String name;
    private PointF screenPositionTopRight = new PointF();

    public BeyondarObject(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Always (0, 0) here; BeyondAR updates it as it renders.
     */
    public PointF getScreenPositionTopRight() {
        return screenPositionTopRight;
    }
}
