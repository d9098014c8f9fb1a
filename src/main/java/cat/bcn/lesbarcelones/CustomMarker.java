/*
 * Map marker that carries a point of interest's name, address, title and list index, and opens an
 * InfoPOIDialog when tapped. The marker registers itself as the dialog's listener, so asking for
 * more information replaces the main content with the detail fragment for that index.
 */
package cat.bcn.lesbarcelones;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;

public class CustomMarker extends Marker implements InfoPOIDialog.OnInfoFragmentInteraction {
    private String name;
    private String address;
    private String title;
    private Fragment fragment;
    private int arrayPos;

    public CustomMarker(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset, int arrayPos, String name, String address, String title, Fragment fragment) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        this.arrayPos = arrayPos;
        this.name = name;
        this.address = address;
        this.title = title;
        this.fragment = fragment;
    }

    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
        // A tap counts only when it lands on this marker's bitmap, and only markers with a
        // non-empty name react. Returning false lets the tap fall through to other layers.
        if (contains(layerXY, tapXY)) {
            if (!"".equalsIgnoreCase(name)) {
                Log.w("Tapp", "Arraypos: " + String.valueOf(arrayPos));
                showDialog(name, address, String.valueOf(arrayPos), this, title);
                return true;
            }

        }
        return false;
    }

    protected void showDialog(String name, final String adress, String tag, InfoPOIDialog.OnInfoFragmentInteraction infoPOIDialog, String rutaTitle) {
        // The list index travels as the dialog tag, in string form, and onSearchInformation parses
        // it back to an int.
        InfoPOIDialog dialog = InfoPOIDialog.newInstance(name, adress, tag);
        dialog.setCancelable(false);
        dialog.setOnInfoFragmentInteraction(infoPOIDialog);
        dialog.show(SingletonApp.INSTANCE.getfManager(), null);
    }


    @Override
    public void onSearchInformation(String tag) {
        Fragment fragment = new PoiDetalleFragment();
        Bundle b = Utils.setDataBundle(Integer.parseInt(tag));
        fragment.setArguments(b);
        // The route map fragment is removed before the detail fragment replaces the content, and
        // the replacement is put on the back stack so that back returns here.
        Utils.removeMapFragment("MapRouteFragment");
        FragmentManager fragmentManager = SingletonApp.INSTANCE.getfManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, "PoiDetalle").addToBackStack("PoiDetalle").commit();

    }
}
