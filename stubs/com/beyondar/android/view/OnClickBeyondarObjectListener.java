/*
 * Stand-in for BeyondAR's tap listener (see com.beyondar.android.world.BeyondarObject).
 */
package com.beyondar.android.view;

import com.beyondar.android.world.BeyondarObject;

import java.util.ArrayList;

public interface OnClickBeyondarObjectListener {

    void onClickBeyondarObject(ArrayList<BeyondarObject> beyondarObjects);
}
