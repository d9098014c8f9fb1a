/*
 * Opens a district's POI list, starts AR through the action_ar menu item, and checks the rows that
 * objects() finds in AR's beyondarFragment view. The first test sets a last known location
 * beforehand, expects four rows, and follows a tapped row into InfoDetailDialogFragment and on to
 * its favourite, map and gallery actions. The second test starts with GPS off, checks the dialog
 * asking to enable it, and expects no rows until AppDriver.fix delivers a location.
 */
package cat.bcn.lesbarcelones;

import static cat.bcn.lesbarcelones.AppDriver.tap;
import static cat.bcn.lesbarcelones.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.SingletonPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ARTest {

    @Test
    public void theArActionShowsTheSpotsAndATappedOneOpensItsSheet() throws Exception {
        MainActivity main = districtList(0);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.3870);
        here.setLongitude(2.1700);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Set before the menu tap, so that a location is already known when AR is created.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(main).clickMenuItem(R.id.action_ar);
        AR ar = AppDriver.next(main, AR.class);
        ViewGroup objects = objects(ar);
        // Four rows for these coordinates; row 1 is checked by its title here, and row 2 is tapped
        // at the end.
        assertEquals(4, objects.getChildCount());
        assertEquals("Mercat de la Boqueria", text(objects.getChildAt(1), R.id.poi_ar_tv));

        tap(objects.getChildAt(1).findViewById(R.id.poi_ar_tv));
        InfoDetailDialogFragment sheet = AppDriver.next(ar, InfoDetailDialogFragment.class);
        assertEquals("Mercat de la Boqueria", text(sheet.getWindow().getDecorView(), R.id.rutaPoiDetalleTitulo));
        assertEquals("La Rambla, 91", text(sheet.getWindow().getDecorView(), R.id.rutasDetailDireccionTv));
        assertEquals("Anar de compres", text(sheet.getWindow().getDecorView(), R.id.rutasDetailTipoTv));
        // After the favourite tap, the preferences must report id 1022 as a favourite.
        tap(sheet.findViewById(R.id.distrito_fav_imageview));
        assertTrue(SingletonPreferences.INSTANCE.isFavorito(1022));
        tap(sheet.findViewById(R.id.rutasDetailMapIv));
        AppDriver.next(sheet, MapPoiActivity.class);
        // The sheet is passed to AppDriver.next like any activity, so each of its buttons is
        // checked by the activity it starts.
        tap(sheet.findViewById(R.id.rutaPoiDetalleGallery));
        AppDriver.next(sheet, PoiGalleryActivity.class);

        // This time the row itself is tapped, not its text view; both must open the sheet.
        tap(objects.getChildAt(2));
        assertEquals("Museu Picasso", text(AppDriver.next(ar, InfoDetailDialogFragment.class).getWindow().getDecorView(), R.id.rutaPoiDetalleTitulo));
    }

    @Test
    public void withoutLocationArAsksFirstAndItsWorldWaitsForAFix() throws Exception {
        MainActivity main = districtList(0);
        AppDriver.gps(false);
        shadowOf(main).clickMenuItem(R.id.action_ar);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.map_enable_gps), shadowOf(ask).getMessage().toString());
        // The positive button must start the location-settings screen for a result.
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        shadowOf(main).clickMenuItem(R.id.action_ar);
        // Declining still opens AR, but without a location it shows no rows.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        AR ar = AppDriver.next(main, AR.class);
        assertEquals(0, objects(ar).getChildCount());

        // With GPS enabled, next finds AR started directly, with no dialog in between, and it
        // stays empty until a fix arrives.
        AppDriver.gps(true);
        shadowOf(main).clickMenuItem(R.id.action_ar);
        ar = AppDriver.next(main, AR.class);
        assertEquals(0, objects(ar).getChildCount());
        // fix idles the main looper after delivering the location, so the rows are present by the
        // next line.
        AppDriver.fix(41.3870, 2.1700);
        assertEquals(4, objects(ar).getChildCount());
    }

    private static MainActivity districtList(int district) throws Exception {
        MainActivity main = AppDriver.main();
        AppDriver.openDistrict(main, district);
        return main;
    }

    /** The rows of the AR stand-in: one per world object. */
    private static ViewGroup objects(AR ar) {
        // The fragment's view must hold the rows in its first child; a missing fragment or view
        // here ends in a NullPointerException.
        ViewGroup scroll = (ViewGroup) ar.getSupportFragmentManager().findFragmentById(R.id.beyondarFragment).getView();
        return (ViewGroup) scroll.getChildAt(0);
    }
}
