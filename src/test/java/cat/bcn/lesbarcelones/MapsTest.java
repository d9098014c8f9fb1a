/*
 * Robolectric tests cover the mapsforge map screens: a district route map, the near-me map and the
 * single-POI map inside MapPoiActivity. Screens are reached through AppDriver and the private
 * helpers districtMap and nearMe, which both return the fragment tagged MapRouteFragment after one
 * wait. Markers are read back by filtering the map view's layers for CustomMarker. Location comes
 * either from SingletonApp.INSTANCE's stored location, set before the map opens, or from
 * AppDriver.fix once it is shown. Network and GPS state are switched through AppDriver to reach
 * each branch.
 */
package cat.bcn.lesbarcelones;

import static cat.bcn.lesbarcelones.AppDriver.drawer;
import static cat.bcn.lesbarcelones.AppDriver.fragment;
import static cat.bcn.lesbarcelones.AppDriver.tap;
import static cat.bcn.lesbarcelones.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;

import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * Point inside Barcelona, used both as a stored location and as a live fix; the map centre and
     * marker checks compare LatLong values with it exactly.
     */
    private static final LatLong PLACA_CATALUNYA = new LatLong(41.3870, 2.1700);

    @Test
    public void districtMapShowsAMarkerPerPoiItsBannerAndTheLegendAndGoesBackToTheList() throws Exception {
        MainActivity main = AppDriver.main();
        // The map file is deleted first, so the marker, banner and legend checks below run without
        // it on storage.
        FileUtils.getExternalFile(SingletonApp.MAP_NAME).delete();
        MapRouteFragment map = districtMap(main, 0);
        // District 0 holds four POIs, so exactly four CustomMarker layers are expected.
        assertEquals(4, markers(map).size());
        View view = map.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.mapa_banner_app_rl).getVisibility());
        assertEquals("DESCOBREIX L'APP DE CIUTAT VELLA", text(view, R.id.mapa_banner_app_text));
        // The district's app is not installed here, so the banner opens its store page instead.
        tap(view.findViewById(R.id.mapa_banner_app_rl));
        assertEquals("market://details?id=cat.bcn.example.ciutatvella", shadowOf(main).getNextStartedActivity().getDataString());
        // The legend button toggles the text panel: the first tap shows it and the second hides it
        // again.
        tap(view.findViewById(R.id.mapa_btn_rl));
        assertEquals(View.VISIBLE, view.findViewById(R.id.mapa_text_ll).getVisibility());
        tap(view.findViewById(R.id.mapa_btn_rl));
        assertEquals(View.GONE, view.findViewById(R.id.mapa_text_ll).getVisibility());

        // The list action swaps the map for the district's POI list; the wait lets the fragment
        // change finish before the lookup.
        shadowOf(main).clickMenuItem(R.id.action_list);
        AppDriver.wait(1);
        assertNotNull(fragment(main, "DistritosListadoFragment"));

        // District 2 shows the other banner, which opens a web page rather than a store page.
        map = districtMap(main, 2);
        view = map.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.mapa_banner_app_rl_foursquare).getVisibility());
        tap(view.findViewById(R.id.mapa_banner_app_rl_foursquare));
        assertEquals("https://foursquare.com/barcelona/sants-montjuic", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTappedMarkerShowsItsPoiWhoseInfoButtonOpensTheDetail() throws Exception {
        MainActivity main = AppDriver.main();
        // In district 0 the first marker added is expected to be the cathedral.
        CustomMarker catedral = markers(districtMap(main, 0)).get(0);
        Point centre = new Point(0, 0);
        // The same origin Point is passed for both screen-position arguments; onTap must still
        // treat the tap as handled and return true.
        assertTrue(catedral.onTap(catedral.getLatLong(), centre, centre));
        // After one wait the POI dialog is the latest dialog, and its info button opens PoiDetalle
        // for the same POI.
        AppDriver.wait(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Catedral de Barcelona", text(dialog.getWindow().getDecorView(), R.id.detailPoiName));
        assertEquals("Pla de la Seu, s/n", text(dialog.getWindow().getDecorView(), R.id.detailPoiAddress));
        tap(dialog.findViewById(R.id.dialogButtonView));
        AppDriver.wait(1);
        assertEquals("Catedral de Barcelona", text(fragment(main, "PoiDetalle").getView(), R.id.rutaPoiDetalleTitulo));
    }

    @Test
    public void nearMeKeepsThePoisWithin2kmByDistanceAndCentresOnTheDeviceInsideBarcelona() throws Exception {
        MainActivity main = AppDriver.main();
        // The location is stored before the map opens, so near-me filters and sorts the POIs
        // around it.
        SingletonApp.INSTANCE.setLocation(location(PLACA_CATALUNYA));
        MapRouteFragment map = nearMe(main);
        // The filtered spots stay in the singleton; each must be within 2000 by getDistance and no
        // closer than the one before, so the list is in non-decreasing distance order with the
        // Boqueria first.
        ArrayList<spotLDO> spots = SingletonApp.INSTANCE.getLstSpots();
        assertEquals("Mercat de la Boqueria", spots.get(0).getName());
        for (int i = 0; i < spots.size(); i++) {
            assertTrue(spots.get(i).getDistance() <= 2000);
            assertTrue(i == 0 || spots.get(i - 1).getDistance() <= spots.get(i).getDistance());
        }
        assertEquals(7, spots.size());
        // A stored location inside Barcelona becomes the map centre, and near-me hides both app
        // banners and the list action.
        assertEquals(PLACA_CATALUNYA, map.mapView.getModel().mapViewPosition.getCenter());
        assertEquals(View.GONE, map.getView().findViewById(R.id.mapa_banner_app_rl).getVisibility());
        assertEquals(View.GONE, map.getView().findViewById(R.id.mapa_banner_app_rl_foursquare).getVisibility());
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_list).isVisible());

        // A location far outside Barcelona keeps no POIs and leaves getCentreMapa at a fixed
        // point; a null location instead lists all thirty POIs.
        SingletonApp.INSTANCE.setLocation(location(new LatLong(40.4168, -3.7038)));
        assertEquals(0, nearMe(main).lstPois.size());
        assertEquals(new LatLong(41.386984, 2.170052), SingletonApp.INSTANCE.getCentreMapa());
        SingletonApp.INSTANCE.setLocation(null);
        assertEquals(30, nearMe(main).lstPois.size());
    }

    @Test
    public void aFixInsideBarcelonaAddsThePositionMarkerOutsideItSaysSoOnce() throws Exception {
        MainActivity main = AppDriver.main();
        // Near-me opens before any fix; AppDriver.fix then delivers one inside Barcelona, which
        // places centerMarker and recentres the map on it.
        MapRouteFragment map = nearMe(main);
        AppDriver.fix(41.4036, 2.1744);
        assertEquals(new LatLong(41.4036, 2.1744), map.centerMarker.getLatLong());
        assertTrue(map.mapView.getLayerManager().getLayers().contains(map.centerMarker));
        assertEquals(new LatLong(41.4036, 2.1744), map.mapView.getModel().mapViewPosition.getCenter());
        CustomMarker first = map.centerMarker;
        // The location button asks for a new fix, and the new position replaces the marker: the
        // earlier marker layer must be gone rather than kept next to it.
        tap(map.getView().findViewById(R.id.ruta_detalle_mapa_location_btn));
        AppDriver.fix(PLACA_CATALUNYA.latitude, PLACA_CATALUNYA.longitude);
        assertEquals(PLACA_CATALUNYA, map.centerMarker.getLatLong());
        assertFalse(map.mapView.getLayerManager().getLayers().contains(first));

        // A fix outside Barcelona shows the map_not_int_bcn toast; asking again and getting the
        // same outside fix shows no second toast, so shownToastCount stays at 1.
        tap(map.getView().findViewById(R.id.ruta_detalle_mapa_location_btn));
        AppDriver.fix(40.4168, -3.7038);
        assertEquals(main.getString(R.string.map_not_int_bcn), ShadowToast.getTextOfLatestToast());
        tap(map.getView().findViewById(R.id.ruta_detalle_mapa_location_btn));
        AppDriver.fix(40.4168, -3.7038);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void onMobileDataWithGpsOffTheNetworkGivesTheFix() throws Exception {
        MainActivity main = AppDriver.main();
        // GPS off, the network provider on and mobile data connected: the map must then take its
        // fix from the network provider.
        AppDriver.gps(false);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AppDriver.network(ConnectivityManager.TYPE_MOBILE);
        MapRouteFragment map = nearMe(main);
        AppDriver.fix(LocationManager.NETWORK_PROVIDER, 41.4036, 2.1744);
        assertEquals(new LatLong(41.4036, 2.1744), map.centerMarker.getLatLong());
    }

    @Test
    public void withLocationOffTheMapAsksToEnableIt() throws Exception {
        MainActivity main = AppDriver.main();
        AppDriver.gps(false);
        // With GPS off, opening near-me asks to enable location, and the positive button opens the
        // location source settings for a result.
        nearMe(main);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.map_enable_gps), shadowOf(ask).getMessage().toString());
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void singlePoiMapCentresOnThePoiAndItsMapsButtonDependsOnTheConnection() throws Exception {
        MainActivity main = AppDriver.main();
        // Opening district 0's first POI and tapping its map image only records the MapPoiActivity
        // intent, so the activity is built from that intent here.
        AppDriver.openDistrict(main, 0);
        AppDriver.tapRow((android.widget.ListView) fragment(main, "DistritosListadoFragment").getView().findViewById(R.id.rutaListadoListView), 0);
        tap(fragment(main, "PoiDetalle").getView().findViewById(R.id.rutasDetailMapIv));
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<MapPoiActivity> controller = Robolectric.buildActivity(MapPoiActivity.class, open).setup();
        MapPoiActivity activity = controller.get();
        AppDriver.wait(1);
        MapPoiFragment map = (MapPoiFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_poi_container);
        // Both the map centre and its only marker must sit on the POI's coordinates.
        assertEquals(new LatLong(41.3840, 2.1762), map.mapView.getModel().mapViewPosition.getCenter());
        assertEquals(new LatLong(41.3840, 2.1762), markers(map).get(0).getLatLong());
        View maps = map.getView().findViewById(R.id.ruta_detalle_mapa_gmaps_btn);

        // The maps button depends on connectivity: on wifi it opens a geo URI at once, on mobile
        // data it asks first and the neutral button goes on with the same URI, and with no
        // connection it shows the no-connection message.
        AppDriver.network(ConnectivityManager.TYPE_WIFI);
        tap(maps);
        // The latitude appears as 41.384, without the trailing zero of the stored coordinate.
        assertEquals("geo:0,0?q=41.384,2.1762 (Catedral de Barcelona)", shadowOf(activity).getNextStartedActivity().getDataString());
        AppDriver.network(ConnectivityManager.TYPE_MOBILE);
        tap(maps);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.consumoTarifaDatosMessage), shadowOf(ask).getMessage().toString());
        tap(ask.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("geo:0,0?q=41.384,2.1762 (Catedral de Barcelona)", shadowOf(activity).getNextStartedActivity().getDataString());
        AppDriver.network(-1);
        tap(maps);
        assertEquals(activity.getString(R.string.noConnectionMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The controller is taken through pause, stop and destroy, so the map fragment's teardown
        // also runs inside the test.
        controller.pause().stop().destroy();
    }

    /**
     * Opens the district's POI list, switches to the map through the map action and returns the
     * map fragment after one wait.
     */
    private static MapRouteFragment districtMap(MainActivity main, int district) {
        AppDriver.openDistrict(main, district);
        shadowOf(main).clickMenuItem(R.id.action_map);
        AppDriver.wait(1);
        return (MapRouteFragment) fragment(main, "MapRouteFragment");
    }

    /**
     * Opens near-me from the drawer and returns the same MapRouteFragment tag that district maps
     * use.
     */
    private static MapRouteFragment nearMe(MainActivity main) {
        drawer(main, MainActivity.CERCA);
        AppDriver.wait(1);
        return (MapRouteFragment) fragment(main, "MapRouteFragment");
    }

    /**
     * Markers come back in layer order, so index 0 is the first CustomMarker added; layers of
     * other types are skipped.
     */
    private static List<CustomMarker> markers(BaseMapaForgeFragment map) {
        List<CustomMarker> markers = new ArrayList<CustomMarker>();
        for (Layer layer : map.mapView.getLayerManager().getLayers()) {
            if (layer instanceof CustomMarker) {
                markers.add((CustomMarker) layer);
            }
        }
        return markers;
    }

    /**
     * The Location carries the provider name gps and only latitude and longitude; every other
     * field keeps its default.
     */
    private static Location location(LatLong point) {
        Location location = new Location("gps");
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        return location;
    }
}
