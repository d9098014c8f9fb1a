/*
 * Base fragment for osmdroid maps of spots and for locating the user on them.
 * getOverlayItemFromData turns SingletonApp's spots, or the single spot field, into markers whose
 * snippet holds the spot's list index as text, and getAddressFromPoi and setDataBundle turn an
 * index back into spot data. getLocation either uses the last known fix or registers a
 * BroadcastReceiver for the location broadcast and asks LocationUtil for a fix. It then centres
 * the map and calls putCursorInMap when the fix is inside bcnNeightborhoodShape or
 * showUserPosition is set. myOpenMapView, myLocationOverlay and bcnNeightborhoodShape are not
 * assigned here and must be set before getLocation or putCursorInMap run. Lifecycle methods
 * unregister the receiver and register it again on resume only while a lookup is pending.
 */
package cat.bcn.lesbarcelones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.ConnectionUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.GeoShape;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.LocationUtil;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class BaseMapFragment extends Fragment {

    protected Location myLocation;
    /**
     * Created in onCreate and stopped in onDestroy.
     */
    protected LocationUtil locUtil;
    /**
     * Replaced on each live lookup in getLocation, and shared with the lifecycle methods that
     * register and unregister it.
     */
    protected BroadcastReceiver receiver;
    protected ProgressBar pBar;
    protected TextView buscandoTv;
    /**
     * Mirrors the argument of the last setupLocalizationProcess call.
     */
    protected boolean isReceiverRegistered = false;
    /**
     * When true, getOverlayItemFromData builds one marker from the spot field instead of the whole
     * spot list.
     */
    protected boolean drawOnePoi = false;
    protected spotLDO spot;
    /**
     * True while a live lookup waits for its broadcast; onResume registers the receiver again only
     * in that state.
     */
    protected boolean isGettingLocation = false;
    /**
     * Passed to startActivityForResult when the user accepts the location settings dialog.
     */
    public static final int REQUEST_CODE = 1000;
    protected static final int DRAW_MORE_THAN_ONE_POIS = -1;
    /**
     * When true, the location cursor is enabled on a broadcast fix even outside
     * bcnNeightborhoodShape.
     */
    protected boolean showUserPosition;


    /**
     * Fallback centre used by setCentre when either coordinate is exactly 0.0.
     */
    public static final double CENTER_HORTA_LATITUDE = 41.427397;
    public static final double CENTER_HORTA_LONGITUDE = 2.162499;
    protected GeoPoint centre;

    protected static final double NORTH = 41.458200;
    protected static final double SOUTH = 41.358500;
    protected static final double EAST  = 2.250800;
    protected static final double WEST  = 2.087100;
    protected GeoShape bcnNeightborhoodShape;
    protected int arrayPosition;

    protected Mapa myOpenMapView;
    protected MyLocationNewOverlay myLocationOverlay;

    protected ArrayList<Double> latituds;
    protected ArrayList<Double> longituds;
    protected int mapaLayoutId;
    /**
     * Found lazily from the view passed to getLocation.
     */
    protected ImageButton btnGetLocation;
    protected MapView.LayoutParams paramsMap;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the activity, so it is created here and not in a field initializer.
        locUtil = new LocationUtil(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses getActivity() and relies on the try/catch in setupLocalizationProcess when the
        // receiver was already unregistered by onPause or onStop.
        if (receiver != null) {
            setupLocalizationProcess(getActivity(), false);
        }
        if (locUtil != null) {
            locUtil.stopLocation();
        }
    }

    public void onPause() {
        super.onPause();
        if (receiver != null) {
            setupLocalizationProcess(getActivity(), false);
        }
    }

    public void onStop() {
        super.onStop();
        if (receiver != null) {
            setupLocalizationProcess(getActivity(), false);
        }
    }

    public void onResume() {
        super.onResume();
        if (receiver != null && isGettingLocation) {
            setupLocalizationProcess(getActivity(), true);
        }
    }

    /**
     * Registering does not show the progress views here; getLocation shows them itself, and
     * unregistering hides them through the null-checked setVisibility.
     */
    protected void setupLocalizationProcess(Activity activity, boolean registerReceiver) {
        if (registerReceiver) {
            activity.registerReceiver(receiver, new IntentFilter("com.multiactiva.lesbarcelones.GPS_LOCATION"));
        } else {
            try {
                activity.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setVisibility(View.INVISIBLE);
        }
        isReceiverRegistered = registerReceiver;
    }


    /**
     * Markers are built in list order; a spot that throws is printed and skipped, so the result
     * can be shorter than the list, but the snippets keep each spot's original index.
     */
    protected ArrayList<OverlayItem> getOverlayItemFromData(int arrayPos) {

        ArrayList<OverlayItem> overlayArray = new ArrayList<>();
        OverlayItem spotMap;


        int counter = 1;
        int idRutaActual = 1;

        if (drawOnePoi) {
            // The single-spot marker always gets snippet "0".
            spotMap = getSpotOverlayItem(spot.getLatitude(), spot.getLongitude(), spot.getName(), 0);

            // The marker image is chosen from the spot's category id through
            // LocationUtil.getPoiDrawableID.
            spotMap.setMarker(getActivity().getResources().getDrawable(LocationUtil.getPoiDrawableID(spot.getId_category(), getActivity().getApplicationContext())));
            overlayArray.add(spotMap);

        } else {

            ArrayList<spotLDO> lst = SingletonApp.INSTANCE.getLstSpots();

            for (int i = 0; i < lst.size(); i++) {
                try {
                    spotLDO spot = lst.get(i);
                    spotMap = getSpotOverlayItem(spot.getLatitude(), spot.getLongitude(), spot.getName(), i);

                    // Per saber quin dels spots de cada tipus hem de marcar;
                    if (idRutaActual != spot.getId_route()) {
                        counter = 1;
                        idRutaActual = spot.getId_route();
                    }
                    spotMap.setMarker(getActivity().getResources().getDrawable(LocationUtil.getPoiDrawableID(spot.getId_category(), getActivity().getApplicationContext())));
                    overlayArray.add(spotMap);
                    counter++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return overlayArray;
    }

    protected OverlayItem getSpotOverlayItem(double latitude, double longitude, String name, int arrayIndex) {
        GeoPoint poi = new GeoPoint(latitude, longitude);
        String nom = new String(name);
        // The snippet carries the index as text, for example arrayIndex 4 gives "4".
        // getAddressFromPoi parses it back.
        OverlayItem spotMap = new OverlayItem(nom, "" + arrayIndex, poi);
        return spotMap;
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so it closes only
     * through its own controls, which report to the given callback; it is shown with no tag.
     */
    protected void showDialog(String name, String address, String url, FragmentManager fManager, InfoPOIDialog.OnInfoFragmentInteraction infoPOIDialog) {
        InfoPOIDialog dialog = InfoPOIDialog.newInstance(name, address, url);
        dialog.setCancelable(false);
        dialog.setOnInfoFragmentInteraction(infoPOIDialog);
        dialog.show(fManager, null);
    }

    /**
     * Packs the spot at arrayPosition in SingletonApp.getSpots() both as a Parcelable and as
     * separate strings, with "ver_favorito" always false.
     */
    protected Bundle setDataBundle(int arrayPosition) {
        Bundle bundle = new Bundle();
        spotLDO spot;
        spot = SingletonApp.INSTANCE.getSpots().get(arrayPosition);
        bundle.putInt("position", arrayPosition);
        bundle.putParcelable("spot_item",spot);
        bundle.putBoolean("ver_favorito", false);
        bundle.putString("title", spot.getName());
        bundle.putString("description", spot.getDescription());
        bundle.putString("title_route", spot.getTitleRoute());

        return bundle;
    }

    protected String getAddressFromPoi(String pos) {
        String address;

        // The snippet text such as "4" selects getSpots().get(4); a non-numeric string makes
        // Integer.valueOf throw NumberFormatException.
        spotLDO spot = SingletonApp.INSTANCE.getSpots().get(Integer.valueOf(pos));
        address = spot.getAddress();

        return address;
    }

    protected void setCentre(double latitud, double longitud) {
        // A 0.0 in either coordinate counts as no position: setCentre(0.0, 2.17) gives the
        // fallback centre, while setCentre(41.39, 2.17) is used as given.
        if (latitud == 0.0 || longitud == 0.0) centre = new GeoPoint(CENTER_HORTA_LATITUDE, CENTER_HORTA_LONGITUDE);
        else centre = new GeoPoint(latitud,longitud);
    }

    protected void launchEnableGPSDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        String message = getString(R.string.map_enable_gps);

        // Not cancelable, so the user has to choose OK or Cancel; OK opens the system location
        // settings and the result returns with REQUEST_CODE.
        builder.setCancelable(false);
        builder.setMessage(message)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                startActivityForResult(intent, REQUEST_CODE);
                                d.dismiss();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                d.dismiss();
                            }
                        });
        builder.create().show();

    }

    /**
     * With iniciat false and a cached fix, the cached fix is used at once; otherwise a live lookup
     * starts if GPS is on or the device is online. If neither holds, nothing happens and
     * isGettingLocation is unchanged.
     */
    protected void getLocation(final Activity activity, View v, boolean iniciat) {

        myLocation = null;
        myLocation = locUtil.getLastKnownLocation();

        if (!iniciat && myLocation != null) {
            // The progress views are shown and hidden again within this same synchronous branch.
            setVisibility(View.VISIBLE);
            SingletonApp.INSTANCE.setLocation(myLocation);
            isGettingLocation = false;

            // A fix inside the shape enables the cursor; outside it the map is centred on
            // SingletonApp's default point and a toast is shown.
            if(bcnNeightborhoodShape.containsGeoPointInsideTheArea(myLocation.getLatitude(),myLocation.getLongitude())) {
                putCursorInMap();
            } else {
                myOpenMapView.getController().setCenter(new GeoPoint(SingletonApp.LATITUDE_DEFAULT, SingletonApp.LONGITUDE_DEFAULT));
                // View.animate exists from API level 12, so it is called only above 11.
                if (android.os.Build.VERSION.SDK_INT > 11) {
                    myOpenMapView.animate();
                }
                Toast.makeText(activity, activity.getString(R.string.map_not_int_bcn), Toast.LENGTH_LONG).show();
            }

            setVisibility(View.INVISIBLE);
        } else {

            if (locUtil.isGPSActivated() || ConnectionUtils.isOnline(getActivity())) {

                // Each view is looked up from v only once and kept for later calls.
                if (pBar == null) pBar = (ProgressBar) v.findViewById(R.id.ruta_detalle_mapa_location_pb);
                if (buscandoTv == null) buscandoTv = (TextView) v.findViewById(R.id.ruta_detalle_mapa_location_msg);
                if (btnGetLocation == null) btnGetLocation = (ImageButton)v.findViewById(R.id.ruta_detalle_mapa_location_btn);

                setVisibility(View.VISIBLE);
                // Set before registering, so an onPause and onResume pair during the lookup
                // registers the receiver again.
                isGettingLocation = true;
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        isGettingLocation = false;
                        myLocation = SingletonApp.INSTANCE.getLocation();

                        // Without a fix, only a toast appears; the map is left as it was and the
                        // receiver is still unregistered below.
                        if (myLocation == null) {
                            Toast.makeText(activity, activity.getString(R.string.map_position_no_recovered), Toast.LENGTH_LONG).show();
                        } else {

                            if (showUserPosition || bcnNeightborhoodShape.containsGeoPointInsideTheArea(myLocation.getLatitude(), myLocation.getLongitude())) {
                                putCursorInMap();
                            }

                            // The map centres on the user's fix even when the cursor was not
                            // enabled.
                            centre = new GeoPoint(myLocation.getLatitude(), myLocation.getLongitude());

                            myOpenMapView.getController().setCenter(centre);
                            // Above API 11 the map only animates; on older versions a fix outside
                            // the shape recentres on the default point, hides the progress views
                            // and shows a toast.
                            if (android.os.Build.VERSION.SDK_INT > 11) {
                                myOpenMapView.animate();
                            } else if (!bcnNeightborhoodShape.containsGeoPointInsideTheArea(myLocation.getLatitude(), myLocation.getLongitude())) {
                                myOpenMapView.getController().setCenter(new GeoPoint(SingletonApp.LATITUDE_DEFAULT, SingletonApp.LONGITUDE_DEFAULT));
                                if (android.os.Build.VERSION.SDK_INT > 11) {
                                    myOpenMapView.animate();
                                }
                                setVisibility(View.INVISIBLE);
                                Toast.makeText(activity, activity.getString(R.string.map_not_int_bcn), Toast.LENGTH_LONG).show();
                            }
                        }
                        // The receiver field stays non-null, but onResume registers it again only
                        // while a lookup runs.
                        setupLocalizationProcess(activity, false);
                    }
                };
                // Registered before the request, so a broadcast sent right after it still arrives.
                activity.registerReceiver(receiver, new IntentFilter("com.multiactiva.lesbarcelones.GPS_LOCATION"));
                locUtil.getLocation(activity.getApplicationContext());
            }
        }
    }

    /**
     *
     * @param typeVisibility For enabled and disabled the progress bar when we use "get your location"
     */
    protected void setVisibility(int typeVisibility) {

        // Does nothing until both progress views exist, which for the views used by getLocation
        // means after its first live lookup.
        if (pBar != null && buscandoTv != null) {
            pBar.setVisibility(typeVisibility);
            buscandoTv.setVisibility(typeVisibility);
        }
    }

    protected void putCursorInMap() {
        myLocation = SingletonApp.INSTANCE.getLocation();
        // Needs myLocationOverlay assigned; the map cursor comes from the overlay.
        myLocationOverlay.enableMyLocation();
    }
}
