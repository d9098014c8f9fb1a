/*
 * Stand-in for BeyondAR's view adapter (see com.beyondar.android.world.BeyondarObject): the app's
 * subclass makes the view shown for each object; setPosition places it.
 */
package com.beyondar.android.view;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.beyondar.android.world.BeyondarObject;

public abstract class BeyondarViewAdapter {

    PointF position;

    public BeyondarViewAdapter(Context context) {
    }

    public abstract View getView(BeyondarObject beyondarObject, View recycledView, ViewGroup parent);

    /**
     * The position is only stored here; BeyondAR moves the adapter's view to this point.
     */
    public void setPosition(PointF position) {
        this.position = position;
    }
}
