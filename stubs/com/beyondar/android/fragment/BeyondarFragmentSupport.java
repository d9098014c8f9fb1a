/*
 * Stand-in for BeyondAR's camera fragment (the BeyondAR library is served by no registry). There is
 * no camera or 3D rendering here: it lists each object of the world with the view that the app's
 * BeyondarViewAdapter makes for it, and a tap on an object's row reports that object to the
 * OnClickBeyondarObjectListener. With no renderer, the distance settings change nothing.
 */
package com.beyondar.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.beyondar.android.view.BeyondarViewAdapter;
import com.beyondar.android.view.OnClickBeyondarObjectListener;
import com.beyondar.android.world.BeyondarObject;
import com.beyondar.android.world.World;

import java.util.ArrayList;

public class BeyondarFragmentSupport extends Fragment {

    private LinearLayout objectsView;
    private World world;
    private BeyondarViewAdapter adapter;
    private OnClickBeyondarObjectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        objectsView = new LinearLayout(getActivity());
        objectsView.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(objectsView);
        showWorld();
        return scroll;
    }

    public void setWorld(World world) {
        this.world = world;
        showWorld();
    }

    public void setBeyondarViewAdapter(BeyondarViewAdapter adapter) {
        this.adapter = adapter;
        showWorld();
    }

    public void setOnClickBeyondarObjectListener(OnClickBeyondarObjectListener listener) {
        this.listener = listener;
    }

    public void setPullCloserDistance(float distance) {
    }

    public void setPushAwayDistance(float distance) {
    }

    public void setMaxDistanceToRender(float distance) {
    }

    public void setDistanceFactor(float factor) {
    }

    private void showWorld() {
        if (objectsView == null || world == null || adapter == null) {
            return;
        }
        objectsView.removeAllViews();
        // Rows are built only when the view, world or adapter is set, so objects added to the
        // world later stay unlisted until one is set again. BeyondAR draws world changes as they
        // happen.
        for (final BeyondarObject object : world.getBeyondarObjects()) {
            LinearLayout row = new LinearLayout(getActivity());
            row.addView(adapter.getView(object, null, row));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ArrayList<BeyondarObject> tapped = new ArrayList<BeyondarObject>();
                        tapped.add(object);
                        listener.onClickBeyondarObject(tapped);
                    }
                }
            });
            objectsView.addView(row);
        }
    }
}
