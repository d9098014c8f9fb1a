/*
 * Fills a spot's detail text views from SingletonApp's spot list and maintains the distance-sorted
 * spot list used for nearby results. sortArrayByDistance stores each spot's rounded distance from
 * SingletonApp's location, and removeSpotsOutsideRadio relies on those stored distances, so it
 * must run after a sort.
 */
package cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils;

import android.app.Activity;
import android.location.Location;
import android.text.Html;
import android.widget.TextView;

import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.SingletonApp;

import java.util.ArrayList;
import java.util.Collections;

public class PoiUtils {

    /**
     * spotPosition indexes SingletonApp's getSpots() list.
     * Fields with a null or empty value are hidden rather than cleared.
     */
    public static void setSpotInfo(Activity act, TextView txtDireccion, TextView txtTitle, TextView txtTelf, TextView txtTipoSpot, TextView txtDesc,
                                   int  spotPosition){
        spotLDO spot = SingletonApp.INSTANCE.getSpots().get(spotPosition);
        Utils.setupTextView(txtDireccion, act.getApplicationContext(), spot.getAddress());
        Utils.setupTextView(txtTitle, act.getApplicationContext(), spot.getName());
        Utils.setupTextView(txtTelf, act.getApplicationContext(), spot.getPhone());
        Utils.setupTextView(txtTipoSpot, act.getApplicationContext(), spot.getTipus());
        Utils.setupTextView(txtDesc, act.getApplicationContext(), spot.getDescription());
        // Reads the text back from the view and wraps it in <u> to underline it; if the address
        // was null or empty the view is already hidden but keeps its previous text.
        txtDireccion.setText(Html.fromHtml(String.format("<u>%s</u>", txtDireccion.getText().toString())));
    }


    /**
     * Same computation as LocationUtil.sortArrayByDistance; SingletonApp must already hold a
     * location.
     */
    public static void sortArrayByDistance(){
        for(int i = 0; i<SingletonApp.INSTANCE.getLstSpots().size();i++){
            SingletonApp.INSTANCE.getLstSpots().get(i).setDistance(getDistance(SingletonApp.INSTANCE.getLstSpots().get(i).getLatitude(),
                    SingletonApp.INSTANCE.getLstSpots().get(i).getLongitude()));
        }
        Collections.sort(SingletonApp.INSTANCE.getLstSpots());
    }

    private static int getDistance(double latitud, double longitud) {
        float[] results = new float[1];
        Location.distanceBetween(SingletonApp.INSTANCE.getLocation().getLatitude(),
                SingletonApp.INSTANCE.getLocation().getLongitude(), latitud, longitud, results);
        return Math.round(results[0]);
    }


    public static void removeSpotsOutsideRadio(){
        ArrayList<spotLDO> lstToRemove = SingletonApp.INSTANCE.getLstSpots();
        for(int i = 0;i<lstToRemove.size();i++){
            spotLDO item = lstToRemove.get(i);
            // Radio en metros
            if(item.getDistance()>SingletonApp.RADIO){
                // Removing shifts the next spot into index i; i-- makes the loop re-check that
                // index, so two neighbouring out-of-range spots are both removed.
                lstToRemove.remove(i);
                i--;
            }
        }
    }

}
