/*
 * Requests location fixes from the Android LocationManager and delivers each fix by storing it in
 * SingletonApp and broadcasting an Intent with action ACTION_GPS that carries the Location under
 * the LOCATION extra. The constructor caches whether GPS is enabled and whether Wi-Fi is on.
 * getLocation uses those flags to pick the network or GPS provider and registers a listener, which
 * stopLocation later unregisters. Static helpers map POI category ids to icon drawables and sort
 * SingletonApp's spot list by distance from the stored location, so that location must be set
 * before sorting.
 */
package cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.R;
import cat.bcn.lesbarcelones.SingletonApp;

import java.util.Collections;

public class LocationUtil {

    /**
     * Action of every fix broadcast; receivers read the Location from the extra named by LOCATION.
     */
    public static final String ACTION_GPS = "com.multiactiva.lesbarcelones.GPS_LOCATION";
    public static final String LOCATION = "location";
    /**
     * Minimum time between updates in milliseconds, passed as minTime to requestLocationUpdates;
     * the minimum distance passed with it is 0, so updates are not filtered by movement.
     */
    public static final long TIME_OUT = 1000;
    /**
     * When true the listener unregisters itself after the first fix; the constructor sets it to
     * true and getLocation(Context, boolean) overwrites it.
     */
    private boolean stopListener;
    /**
     * Snapshot of the GPS provider being enabled; only isGPSActivated and setGPSActivated refresh
     * it, getLocation just reads it.
     */
    private boolean gpsActivated = false;
    /**
     * Wi-Fi state read once in the constructor; only setWIFIActivated changes it afterwards.
     */
    private boolean wifiActivated = false;
    public static final String CATEGORY_GPS = "cat.bcn.lesbarcelones.category.GPS";
    private LocationManager locationManager;
    private LocationListener locationListener;
    private Context context;
    /**
     * Optional; while it stays null the no-source case of getLocation does nothing.
     */
    private onLocationRetreived onLocationRetreivedListener = null;
    private String bestProvider;

    public interface onLocationRetreived {
        void locationRetreived(Location location);
    }

    /**
     * Both flags are read once here, so getLocation decides from the state at construction unless
     * isGPSActivated or the setters refresh them.
     */
    public LocationUtil(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE
        );
        stopListener = true;
        setGPSActivated(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        setWIFIActivated(ConnectionUtils.isWifiOn(context));
    }

    /**
     * The flag set here stays in force for later getLocation(Context) calls on this instance.
     */
    public void getLocation(Context context, boolean stopListener) {
        this.stopListener = stopListener;
        getLocation(context);
    }

    /**
     * Asks for updates if GPS is enabled and present, if Wi-Fi is on, or if the device is online.
     * Wi-Fi, or GPS being off, selects the network provider; otherwise GPS is used. When none of
     * these hold, the callback gets null. The callback is only ever called from that branch, so
     * real fixes arrive only by broadcast.
     */
    public void getLocation(Context context) {
        // Example: GPS enabled with Wi-Fi off selects GPS; Wi-Fi on selects network even when GPS
        // is enabled; GPS off, Wi-Fi off and offline falls to the else branch.
        if ((gpsActivated && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) || wifiActivated || ConnectionUtils.isOnline(context)) {
            if (wifiActivated || !gpsActivated) {
                this.bestProvider = LocationManager.NETWORK_PROVIDER;
            } else {
                bestProvider = LocationManager.GPS_PROVIDER;
            }
            // A new listener replaces the field on every call, so stopLocation can only unregister
            // the one from the most recent call.
            locationListener = new LocationListener() {
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }

                // The singleton is updated before the broadcast, so a receiver that reads
                // SingletonApp sees this fix; the broadcast goes through the context passed to
                // getLocation, not the constructor's.
                public void onLocationChanged(Location location) {
                    SingletonApp.INSTANCE.setLocation(location);
                    Intent i = new Intent(ACTION_GPS);
                    i.putExtra(LOCATION, location);
                    context.sendBroadcast(i);
                    if (stopListener) {
                        stopLocation();
                    }
                }
            };
            // Callbacks are delivered on the calling thread's Looper, so this must be called from
            // a thread that has one, such as the main thread.
            locationManager.requestLocationUpdates(bestProvider, TIME_OUT, 0, locationListener);
        } else {
            if(onLocationRetreivedListener != null) {
                onLocationRetreivedListener.locationRetreived(null);
            }
        }
    }



    /**
     * Obtenemos la última ubicación conocida del GPS; si no hay, la última obtenida por la red.
     */
    public Location getLastKnownLocation() {
        // The GPS fix is preferred even when it is older than the network one; the result is null
        // when neither provider has a cached fix.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * Afterwards the manager reference is null, so getLocation, getLastKnownLocation and
     * isGPSActivated on this instance throw NullPointerException; create a new LocationUtil to
     * request again.
     */
    public void stopLocation() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = null;
        locationManager = null;
    }

    /**
     * Re-reads the provider state on each call, unlike isWIFIActivated, which returns the stored
     * flag.
     */
    public boolean isGPSActivated() {
        setGPSActivated(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        return gpsActivated;
    }

    public void setGPSActivated(boolean isGPSActivated) {
        this.gpsActivated = isGPSActivated;
    }

    public boolean isWIFIActivated() {
        return wifiActivated;
    }

    public void setWIFIActivated(boolean isWIFIActivated) {
        this.wifiActivated = isWIFIActivated;
    }

    public void setOnLocationRetreivedListener(onLocationRetreived onLocationRetreivedListener) {
        this.onLocationRetreivedListener = onLocationRetreivedListener;
    }

    /**
     * LOCATION_PROVIDERS_ALLOWED holds a comma-separated list of enabled providers; any non-empty
     * value counts, e.g. "network" alone returns true.
     */
    public static boolean isGetLocationEnabled(FragmentActivity activity){
        String provider = Settings.Secure.getString(
                activity.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (provider != null && !provider.equals("")) {
            return true;
        }
        return false;
    }


    /**
     * Each category has three constants, suffixed EN, CA and ES, and all three map to the same
     * icon; any other id falls back to ic_deporte.
     */
    public static int getPoiDrawableID(int idTipo, Context mContext){
        int drawableId;
        switch(idTipo){
            case SingletonApp.PATRIMONIO_CULTURAL_EN:
                drawableId = R.drawable.ic_patrimonio;
                break;
            case SingletonApp.PATRIMONIO_CULTURAL_CA:
                drawableId = R.drawable.ic_patrimonio;
                break;
            case SingletonApp.PATRIMONIO_CULTURAL_ES:
                drawableId = R.drawable.ic_patrimonio;
                break;
            case SingletonApp.ESPACIOS_URBANOS_EN:
                drawableId = R.drawable.ic_espacios_urbanos;
                break;
            case SingletonApp.ESPACIOS_URBANOS_CA:
                drawableId = R.drawable.ic_espacios_urbanos;
                break;
            case SingletonApp.ESPACIOS_URBANOS_ES:
                drawableId = R.drawable.ic_espacios_urbanos;
                break;
            case SingletonApp.OCIO_EN:
                drawableId = R.drawable.ic_ocio;
                break;
            case SingletonApp.OCIO_CA:
                drawableId = R.drawable.ic_ocio;
                break;
            case SingletonApp.OCIO_ES:
                drawableId = R.drawable.ic_ocio;
                break;
            case SingletonApp.ESPACIOS_NATURALES_EN:
                drawableId = R.drawable.ic_naturales;
                break;
            case SingletonApp.ESPACIOS_NATURALES_CA:
                drawableId = R.drawable.ic_naturales;
                break;
            case SingletonApp.ESPACIOS_NATURALES_ES:
                drawableId = R.drawable.ic_naturales;
                break;
            case SingletonApp.NEGOCIOS_EN:
                drawableId = R.drawable.ic_negocios;
                break;
            case SingletonApp.NEGOCIOS_CA:
                drawableId = R.drawable.ic_negocios;
                break;
            case SingletonApp.NEGOCIOS_ES:
                drawableId = R.drawable.ic_negocios;
                break;
            case SingletonApp.MUSEOS_EN:
                drawableId = R.drawable.ic_museos;
                break;
            case SingletonApp.MUSEOS_CA:
                drawableId = R.drawable.ic_museos;
                break;
            case SingletonApp.MUSEOS_ES:
                drawableId = R.drawable.ic_museos;
                break;
            case SingletonApp.DEPORTE_EN:
                drawableId = R.drawable.ic_deporte;
                break;
            case SingletonApp.DEPORTE_CA:
                drawableId = R.drawable.ic_deporte;
                break;
            case SingletonApp.DEPORTE_ES:
                drawableId = R.drawable.ic_deporte;
                break;
            case SingletonApp.ESTUDIO_INVESTIGACION_EN:
                drawableId = R.drawable.ic_estudio;
                break;
            case SingletonApp.ESTUDIO_INVESTIGACION_CA:
                drawableId = R.drawable.ic_estudio;
                break;
            case SingletonApp.ESTUDIO_INVESTIGACION_ES:
                drawableId = R.drawable.ic_estudio;
                break;
            case SingletonApp.COMPRAR_EN:
                drawableId = R.drawable.ic_compras;
                break;
            case SingletonApp.COMPRAR_CA:
                drawableId = R.drawable.ic_compras;
                break;
            case SingletonApp.COMPRAR_ES:
                drawableId = R.drawable.ic_compras;
                break;
            case SingletonApp.TRANSP_SINGULARES_EN:
                drawableId = R.drawable.ic_transportes;
                break;
            case SingletonApp.TRANSP_SINGULARES_CA:
                drawableId = R.drawable.ic_transportes;
                break;
            case SingletonApp.TRANSP_SINGULARES_ES:
                drawableId = R.drawable.ic_transportes;
                break;
            default:
                drawableId= R.drawable.ic_deporte;
        }
        return drawableId;
    }



    /**
     * Writes each spot's distance in whole metres from SingletonApp's stored location, then sorts
     * by spotLDO's own compareTo; throws NullPointerException if no location has been stored yet.
     */
    public static void sortArrayByDistance(String tipoSeleccionado){
        for(int i = 0; i<SingletonApp.INSTANCE.getLstSpots().size();i++){
            SingletonApp.INSTANCE.getLstSpots().get(i).setDistance(getDistance(SingletonApp.INSTANCE.getLstSpots().get(i).getLatitude(),
                    SingletonApp.INSTANCE.getLstSpots().get(i).getLongitude()));
        }
        Collections.sort(SingletonApp.INSTANCE.getLstSpots());
    }

    /**
     * distanceBetween writes metres into results[0]; rounding gives the nearest whole metre, e.g.
     * 1234.6 becomes 1235.
     */
    private static int getDistance(double latitud, double longitud) {
        float[] results = new float[1];
        Location.distanceBetween(
                SingletonApp.INSTANCE.getLocation().getLatitude(),
                SingletonApp.INSTANCE.getLocation().getLongitude(), latitud, longitud, results);
        return Math.round(results[0]);
    }
}
