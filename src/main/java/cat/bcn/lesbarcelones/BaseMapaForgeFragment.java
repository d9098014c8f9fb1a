/*
 * Holds the shared mapsforge map behaviour that map fragments build on. setupMap applies the map
 * bounds and zoom limits, setupTile loads the offline map file into a tile layer and takes the
 * layer manager from the map view, and showPois adds the markers in lstPois on top of it.
 * getLocation finds the device position, either from the last known fix or by waiting for a
 * location broadcast. When that position falls inside bcnNeightborhoodShape, it adds a position
 * marker through putCursorInMap and may recentre the map. Because lstPois, layerManager and the
 * progress views are shared state, setupTile must run before showPois or destroyLayers, and
 * lstPois must exist before any position marker is placed.
 */
package cat.bcn.lesbarcelones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.ConnectionUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.DistrictUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.GeoShape;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.LocationUtil;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

/**
 * Class that will hold the functionality of all the maps in the application with mapsforge
 */

public class BaseMapaForgeFragment extends Fragment {
    protected MapView mapView;
    protected LayerManager layerManager;
    protected TileCache tileCache;
    protected TileRendererLayer tileRendererLayer;
    /**
     * Starts at the default zoom from DistrictUtils until a subclass changes it.
     */
    protected int zoomLevel = DistrictUtils.ZOOM_DEFAULT;
    protected LatLong centre;
    /**
     * The device-position marker, kept so that putCursorInMap can remove the old one from lstPois
     * before adding the new one.
     */
    protected CustomMarker centerMarker;
    /**
     * True from the moment a location broadcast is awaited until the receiver fires or a cached
     * fix is used.
     */
    protected boolean isGettingLocation = false;
    protected BroadcastReceiver receiver;
    protected LocationUtil locUtil;
    protected Location myLocation;
    protected ProgressBar pBar;
    protected TextView buscandoTv;
    /**
     * Mirrors the last argument passed to setupLocalizationProcess.
     */
    protected boolean isReceiverRegistered = false;
    /**
     * When true, a position result also moves the map centre to the device, or to the default
     * coordinates when no fix is found.
     */
    protected boolean isShowDevicePosition;
    protected GeoShape bcnNeightborhoodShape;
    protected ImageButton btnGetLocation;
    protected View view;

    // Parameters
    protected int arrayPosition;
    protected List<CustomMarker> lstPois;


    /**
     * Request code for the location settings screen opened by launchEnableGPSDialog, so the result
     * comes back to this fragment.
     */
    public static final int REQUEST_CODE = 1000;
    public static final int GPS_REQUEST_CODE = 2002;
    public static final int DRAW_MORE_THAN_ONE_POIS = -1;
    protected boolean drawOnePoi = false;


    protected void destroyLayers() {
        for (Layer l: layerManager.getLayers()){
            layerManager.getLayers().remove(l);
        }
    }

    /**
     * Uses the cached fix only when no reset is asked for, a fix exists and the device is online.
     * Otherwise it registers a receiver for the location broadcast and asks locUtil for a new fix;
     * if GPS is off and the device is offline, it gives up with a toast.
     */
    protected void getLocation(final Activity activity, View view, boolean resetLocation) {
        myLocation = null;
        myLocation = locUtil.getLastKnownLocation();
        if (resetLocation || myLocation == null || !ConnectionUtils.isOnline(getActivity())) {
            if (!locUtil.isGPSActivated() && !ConnectionUtils.isOnline(getActivity())) {
                Toast.makeText(activity, activity.getString(R.string.map_position_no_recovered), Toast.LENGTH_LONG).show();
            } else {
                // The progress bar, message and button are looked up lazily from the passed view,
                // because setupLocalizationProcess later sets their visibility without null
                // checks.
                if (pBar == null)
                    pBar = (ProgressBar) view.findViewById(R.id.ruta_detalle_mapa_location_pb);
                if (buscandoTv == null)
                    buscandoTv = (TextView) view.findViewById(R.id.ruta_detalle_mapa_location_msg);
                if (btnGetLocation == null)
                    btnGetLocation = (ImageButton) view.findViewById(R.id.ruta_detalle_mapa_location_btn);

                setVisibility(View.VISIBLE);
                isGettingLocation = true;

                // Runs once per broadcast. It reads the fix that was stored in SingletonApp,
                // redraws the layers if the fix is inside the area, and always ends by
                // unregistering itself and hiding the progress views.
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        isGettingLocation = false;
                        myLocation = SingletonApp.INSTANCE.getLocation();
                        if (myLocation == null) {
                            Toast.makeText(activity, activity.getString(R.string.map_position_no_recovered), Toast.LENGTH_LONG).show();
                            if(isShowDevicePosition) {
                                setCenterMap(new LatLong(SingletonApp.LATITUDE_DEFAULT, SingletonApp.LONGITUDE_DEFAULT));
                            }
                        } else {
                            if (bcnNeightborhoodShape.containsGeoPointInsideTheArea(myLocation.getLatitude(), myLocation.getLongitude())) {
                                putCursorInMap(new LatLong(myLocation.getLatitude(), myLocation.getLongitude()));

                                // The position marker was just added to lstPois, so the layers are
                                // rebuilt in order: tiles first, then every marker, so that the
                                // markers draw above the map.
                                layerManager.getLayers().clear();
                                setupTile();

                                showPois();
                                if(isShowDevicePosition) {
                                    setCenterMap(new LatLong(myLocation.getLatitude(), myLocation.getLongitude()));
                                }
                            }else {
                                showNotInBcnMessage(activity);
                            }
                            setVisibility(View.INVISIBLE);
                        }

                        setupLocalizationProcess(activity, false);
                    }
                };
                activity.registerReceiver(receiver, new IntentFilter("com.multiactiva.lesbarcelones.GPS_LOCATION"));
                locUtil.getLocation(activity.getApplicationContext());
            }
        } else{
            // A cached fix is used at once, so the progress views flash visible and are hidden
            // again at the end of this branch.
            setVisibility(View.VISIBLE);

            // Stored in SingletonApp because putCursorInMap reads myLocation back from there.
            SingletonApp.INSTANCE.setLocation(myLocation);
            isGettingLocation = false;
            if (bcnNeightborhoodShape.containsGeoPointInsideTheArea(myLocation.getLatitude(), myLocation.getLongitude())) {
                putCursorInMap(new LatLong(myLocation.getLatitude(), myLocation.getLongitude()));
                if(isShowDevicePosition) {
                    setCenterMap(new LatLong(myLocation.getLatitude(), myLocation.getLongitude()));
                }
            }else {
                if(isShowDevicePosition) {
                    setCenterMap(new LatLong(SingletonApp.LATITUDE_DEFAULT, SingletonApp.LONGITUDE_DEFAULT));
                }
                showNotInBcnMessage(activity);
            }
            setVisibility(View.INVISIBLE);
        }
    }

    private void setCenterMap(LatLong location) {
        mapView.getModel().mapViewPosition.setCenter(location);
        // View.animate exists only from API 12, so older devices just jump to the new centre.
        if (Build.VERSION.SDK_INT > 11) {
            mapView.animate();
        }

    }

    protected void showPois() {
        // Adds each marker as its own layer after whatever layers already exist; a null or empty
        // list adds nothing.
        if (lstPois != null && lstPois.size() > 0) {
            for (int i = 0; i < lstPois.size(); i++) {
                layerManager.getLayers().add(lstPois.get(i));
            }
        }
    }

    private void showNotInBcnMessage(Activity activity) {
            // Check if the info has already been shown
            if("true".equalsIgnoreCase(Utils.getValueFromSharedPreferences(activity, "no_estas_en_bcn", "false"))) {
                Toast.makeText(activity, activity.getString(R.string.map_not_int_bcn), Toast.LENGTH_LONG).show();
                Utils.saveValueInSharedPreferences(activity, "no_estas_en_bcn", "false");
            }
        }

    protected void launchEnableGPSDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = getString(R.string.map_enable_gps);
        // The dialog cannot be dismissed by back or an outside tap; the user must choose OK or
        // Cancel.
        builder.setCancelable(false);
        builder.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE);
                        d.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Each call replaces the previous position marker, so lstPois must already exist. The empty
     * name makes CustomMarker ignore taps on this marker.
     */
    protected void putCursorInMap(LatLong location) {
        myLocation = SingletonApp.INSTANCE.getLocation();
        lstPois.remove(centerMarker);
        centerMarker = getSpotOverlayItem(location.latitude, location.longitude, "", "", "", 0, R.drawable.ic_ar);
        lstPois.add(centerMarker);
    }

    protected CustomMarker getSpotOverlayItem(double latitude, double longitude, String name, String address, String title, int arrayIndex, int markerDrawable) {
        LatLong location = new LatLong(latitude, longitude);

        // The vertical offset of minus half the bitmap height lifts the image so that its bottom
        // edge sits on the coordinate; a 48 px icon, for example, gets an offset of -24. The
        // reference count is raised so that the marker holds its own reference to the mapsforge
        // bitmap.
        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(markerDrawable));
        bitmap.incrementRefCount();
        CustomMarker marker = new CustomMarker(location, bitmap, 0, -bitmap.getHeight() / 2, arrayIndex, name, address, title, this);
        return marker;
    }

    /**
     * Either registers the current receiver and shows the progress views, or unregisters it and
     * hides them with GONE. pBar and buscandoTv must already be set.
     */
    protected void setupLocalizationProcess(Activity activity, boolean registerReceiver) {
        if (registerReceiver) {
            activity.registerReceiver(receiver, new IntentFilter("com.multiactiva.lesbarcelones.GPS_LOCATION"));
            pBar.setVisibility(View.VISIBLE);
            buscandoTv.setVisibility(View.VISIBLE);
        } else {

            // unregisterReceiver throws when the receiver is not registered, so a second
            // unregister is only logged.
            try {
                activity.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pBar.setVisibility(View.GONE);
            buscandoTv.setVisibility(View.GONE);
        }
        isReceiverRegistered = registerReceiver;
    }

    protected void setVisibility(int typeVisibility) {
        if (pBar != null && buscandoTv != null) {
            pBar.setVisibility(typeVisibility);
            buscandoTv.setVisibility(typeVisibility);
        }
    }

    /**
     * Copies horta.map from the assets into a horta folder on external storage, but only when that
     * file is absent, streaming it in 1 KB chunks. Any failure is logged and the method returns
     * normally.
     */
    protected void copyMapIfNecessary() {
        AssetManager am = getActivity().getAssets();
        String fileNamePath = "horta.map";
        try {
            File folder_path = new File(Environment.getExternalStorageDirectory() +"/horta/");
            if (!folder_path.exists()){
                folder_path.mkdir();
            }
            File fpath = new File(Environment.getExternalStorageDirectory() +"/horta/horta.map");
            File file_path = new File(Environment.getExternalStorageDirectory() +"/horta/"+fileNamePath);
            if (!fpath.exists()) {
                try (InputStream in = am.open(fileNamePath);
                     FileOutputStream f = new FileOutputStream(file_path)) {
                    int len = 0;
                    byte[] buf = new byte[1024];
                    while ((len = in.read(buf)) > 0) {
                        f.write(buf, 0, len);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CopyFileFromAssetsToSD", e.getMessage());
        }
    }
    /**
     * If MapFile rejects the missing file, Utils copies the map and the call is retried once; a
     * second failure propagates. layerManager is taken from mapView only after the tile layer has
     * been added.
     */
    protected void setupTile() {
        MapFile mapFile;
        try {
            mapFile = new MapFile(new File(Environment.getExternalStorageDirectory(), "lesbarcelones/bcn.map"));
        }catch (IllegalArgumentException e) {
            // File does not exists, copy
            Utils.copyMapIfNecessary(getActivity());
            mapFile = new MapFile(new File(Environment.getExternalStorageDirectory(), "lesbarcelones/bcn.map"));
        }
        // The tile cache comes from SingletonApp, so every map fragment shares it, and the layer
        // renders with the built-in OSMARENDER theme.
        tileRendererLayer = new TileRendererLayer(SingletonApp.INSTANCE.getTileCache(getActivity(), mapView), mapFile, mapView.getModel().mapViewPosition, false, false,
                AndroidGraphicFactory.INSTANCE);

        tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);
        mapView.getLayerManager().getLayers().add(tileRendererLayer);
        layerManager = mapView.getLayerManager();
    }

    protected void setupMap() {
        // Limits panning to the rectangle built from SingletonApp's south, west, north and east
        // bounds.
        mapView.getModel().mapViewPosition.setMapLimit(new BoundingBox(SingletonApp.SOUTH, SingletonApp.WEST, SingletonApp.NORTH, SingletonApp.EAST));

        mapView.setClickable(true);
        mapView.getMapScaleBar().setVisible(true);
        mapView.setBuiltInZoomControls(false);
        mapView.getMapZoomControls().setZoomLevelMin((byte) 10);
        // The zoom controls and the map model each get their own limits; the starting zoom comes
        // from SingletonApp.
        mapView.getModel().mapViewPosition.setZoomLevelMin((byte) 13);
        mapView.getMapZoomControls().setZoomLevelMax((byte) 20);
        mapView.getModel().mapViewPosition.setZoomLevel((byte) SingletonApp.INSTANCE.getZoomMapa());
    }

}
