/*
 * Robolectric tests walk the content screens inside MainActivity: home, districts, POI lists, POI
 * detail, gallery, favourites, contact and the district-app list. Each test starts from
 * AppDriver.main, opens a screen through the drawer, a home shortcut or openDistrict, looks
 * fragments up by tag and then checks views, started intents and the events that AppDriver.tracked
 * reports. Many checks depend on the bundled sample data: ten districts, the POI names and order
 * per district, and the POI ids used as favourites.
 */
package cat.bcn.lesbarcelones;

import static cat.bcn.lesbarcelones.AppDriver.drawer;
import static cat.bcn.lesbarcelones.AppDriver.fragment;
import static cat.bcn.lesbarcelones.AppDriver.openDistrict;
import static cat.bcn.lesbarcelones.AppDriver.tap;
import static cat.bcn.lesbarcelones.AppDriver.tapRow;
import static cat.bcn.lesbarcelones.AppDriver.text;
import static cat.bcn.lesbarcelones.AppDriver.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.FileUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.SingletonPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void homeShowsTwoFeaturedPoisWithPicturesAndOpensTheTappedOne() throws Exception {
        MainActivity main = AppDriver.main();
        // The right-hand featured card is used; its name is read before the tap so the detail
        // title and the tracked event can be matched to it.
        View card = fragment(main, "HomeFragment").getView().findViewById(R.id.home_destacados_right);
        String name = text(card, R.id.home_random_name_tv);
        assertTrue(((ImageView) card.findViewById(R.id.home_random_iv)).getDrawable() instanceof BitmapDrawable);
        tap(card);
        assertEquals(name, text(fragment(main, "PoiDetalle").getView(), R.id.rutaPoiDetalleTitulo));
        assertTrue(tracked(name));
    }

    @Test
    public void homeShortcutsOpenLesBarcelonesFavouritesAndTheNearbyMap() throws Exception {
        MainActivity main = AppDriver.main();
        // Each shortcut is followed by back, so HomeFragment is on screen again before the next
        // shortcut is looked up and tapped.
        tap(fragment(main, "HomeFragment").getView().findViewById(R.id.home_10_barcelonas));
        assertNotNull(fragment(main, "LesDeuBarcelones"));
        main.onBackPressed();
        tap(fragment(main, "HomeFragment").getView().findViewById(R.id.home_preferits_rl));
        assertNotNull(fragment(main, FavoritosListadoFragment.TAG));
        assertTrue(tracked("Preferits"));
        main.onBackPressed();
        tap(fragment(main, "HomeFragment").getView().findViewById(R.id.home_cerca_rl));
        assertNotNull(fragment(main, "MapRouteFragment"));
        // Besides opening the map, the near-me shortcut must set the singleton's
        // whatIsNearFromHere flag.
        assertTrue(SingletonApp.INSTANCE.isWhatIsNearFromHere());
    }

    @Test
    public void districtDetailStartsItsPoiListAndBackReturnsToThatDistrict() throws Exception {
        MainActivity main = AppDriver.main();
        drawer(main, MainActivity.DISTRITOS);
        // The districts screen builds one row per district, ten in all, and row 2 opens
        // Sants-Montjuïc.
        ViewGroup rows = (ViewGroup) fragment(main, "DistrictesFragment").getView().findViewById(R.id.list_distritos);
        assertEquals(10, rows.getChildCount());
        assertTrue(tracked("Districtes"));
        tap(rows.getChildAt(2));
        View detail = fragment(main, "DistritoDetalleFragment").getView();
        assertEquals("La muntanya de Montjuïc i el barri de Sants.", text(detail, R.id.rutasDetailDescripcionTv));
        assertEquals("Comença Sants-Montjuïc", text(detail, R.id.rutasDetailEmpezarBtn));
        // The start button opens the district's POI list: three POIs and then the app row, whose
        // text is read from a row built fresh by getView with no recycled view.
        tap(detail.findViewById(R.id.rutasDetailEmpezarBtn));

        View list = fragment(main, "DistritosListadoFragment").getView();
        ListView items = (ListView) list.findViewById(R.id.rutaListadoListView);
        assertEquals(4, items.getAdapter().getCount());
        assertEquals("Estació de Sants", ((spotLDO) items.getAdapter().getItem(0)).getName());
        assertEquals("Museu Nacional d'Art de Catalunya", ((spotLDO) items.getAdapter().getItem(2)).getName());
        assertEquals("DESCOBREIX SANTS-MONTJUÏC AMB", text(items.getAdapter().getView(3, null, items), R.id.ruta_listado_row_text));

        // The back-stack size is taken before going back so the change can be checked afterwards.
        int entries = main.getSupportFragmentManager().getBackStackEntryCount();
        // Back is sent as a down and up key pair to the focused list, with the looper idled in
        // between, so the key-handling path is what gets tested rather than onBackPressed.
        list.requestFocus();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.wait(1);
        assertEquals("La muntanya de Montjuïc i el barri de Sants.",
                text(fragment(main, "DistritoDetalleFragment").getView(), R.id.rutasDetailDescripcionTv));
        // The district detail returns with one more back-stack entry than before, so going back
        // adds a transaction instead of popping one.
        assertEquals(entries + 1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void poiRowsShowTheirCategoryColourAndPictureOrThePlaceholder() throws Exception {
        MainActivity main = AppDriver.main();
        // Deleting this image leaves the second row with no stored picture.
        FileUtils.getExternalFile(SingletonApp.IMAGES_PATH + "/poi102@2x.jpg").delete();
        openDistrict(main, 0);
        ListView items = (ListView) fragment(main, "DistritosListadoFragment").getView().findViewById(R.id.rutaListadoListView);
        View catedral = items.getAdapter().getView(0, null, items);
        View boqueria = items.getAdapter().getView(1, null, items);
        // Each row's colour strip takes the colour resource of its POI category.
        assertEquals(main.getResources().getColor(R.color.patrimonio), colour(catedral));
        assertEquals(main.getResources().getColor(R.color.ir_compras), colour(boqueria));
        assertTrue(((ImageView) catedral.findViewById(R.id.ruta_listado_row_poi)).getDrawable() instanceof BitmapDrawable);
        // Not on storage and no server: the loader keeps the placeholder.
        assertEquals(main.getResources().getDrawable(R.drawable.placeholder_fondo).getIntrinsicWidth(),
                ((ImageView) boqueria.findViewById(R.id.ruta_listado_row_poi)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void theAppRowOpensTheInstalledAppGooglePlayOrFoursquare() throws Exception {
        MainActivity main = AppDriver.main();
        openDistrict(main, 0);
        ListView items = (ListView) fragment(main, "DistritosListadoFragment").getView().findViewById(R.id.rutaListadoListView);
        // With the district app not installed, the app row opens its store page.
        tapRow(items, 3);
        assertEquals("market://details?id=cat.bcn.example.ciutatvella", shadowOf(main).getNextStartedActivity().getDataString());

        // After a launcher activity is registered for the app's package, the same row tap launches
        // that component directly.
        ComponentName app = new ComponentName("cat.bcn.example.ciutatvella", "cat.bcn.example.ciutatvella.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, launcher);
        tapRow(items, 3);
        assertEquals(app, shadowOf(main).getNextStartedActivity().getComponent());

        // District 2's app row opens a web page instead.
        openDistrict(main, 2);
        items = (ListView) fragment(main, "DistritosListadoFragment").getView().findViewById(R.id.rutaListadoListView);
        tapRow(items, 3);
        assertEquals("https://foursquare.com/barcelona/sants-montjuic", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void poiDetailShowsTheSpotAndHandlesFavouriteShareWebAndGallery() throws Exception {
        MainActivity main = AppDriver.main();
        // District 1's first POI is Casa Batlló, whose fields are checked one by one.
        openDistrict(main, 1);
        tapRow((ListView) fragment(main, "DistritosListadoFragment").getView().findViewById(R.id.rutaListadoListView), 0);
        View detail = fragment(main, "PoiDetalle").getView();
        assertEquals("Casa Batlló", text(detail, R.id.rutaPoiDetalleTitulo));
        assertEquals("Passeig de Gràcia, 43", text(detail, R.id.rutasDetailDireccionTv));
        assertEquals("932160306", text(detail, R.id.rutasDetailTelfTv));
        assertEquals("Patrimoni cultural", text(detail, R.id.rutasDetailTipoTv));
        assertEquals("Casa modernista de Gaudí.", text(detail, R.id.rutaPoiDetalleDesc));

        // The favourite button toggles id 1052 in SingletonPreferences: the first tap marks it and
        // the second clears it.
        tap(detail.findViewById(R.id.distrito_fav_imageview));
        assertTrue(SingletonPreferences.INSTANCE.isFavorito(1052));
        tap(detail.findViewById(R.id.distrito_fav_imageview));
        assertFalse(SingletonPreferences.INSTANCE.isFavorito(1052));

        // Sharing starts a chooser that wraps an ACTION_SEND intent.
        tap(detail.findViewById(R.id.poi_share_imageview));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        tap(detail.findViewById(R.id.rutasDetailWebTv));
        assertEquals("http://www.casabatllo.example", shadowOf(main).getNextStartedActivity().getDataString());

        // The gallery opens PoiGalleryActivity with a single page whose image has loaded as a
        // bitmap.
        tap(detail.findViewById(R.id.rutaPoiDetalleGallery));
        PoiGalleryActivity gallery = AppDriver.next(main, PoiGalleryActivity.class);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_item);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        // A spot with no web address: no app opens it, and the tap must not crash.
        openDistrict(main, 5);
        tapRow((ListView) fragment(main, "DistritosListadoFragment").getView().findViewById(R.id.rutaListadoListView), 2);
        View noWeb = fragment(main, "PoiDetalle").getView();
        assertEquals("Plaça del Sol", text(noWeb, R.id.rutaPoiDetalleTitulo));
        // With checkActivities on, Robolectric throws when a started intent matches no activity,
        // so the tap passes only if the fragment starts nothing or handles that failure.
        shadowOf(main.getApplication()).checkActivities(true);
        tap(noWeb.findViewById(R.id.rutasDetailWebTv));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rutaDetallePoiActivityShowsThePoiUnderTheRouteTitle() throws Exception {
        MainActivity main = AppDriver.main();
        // The first of all spots is passed as the spot_item extra together with a route title, the
        // two extras the activity reads.
        spotLDO spot = SingletonApp.INSTANCE.getLstAllSpots().get(0);
        Intent intent = new Intent(main, RutaDetallePoiActivity.class)
                .putExtra("spot_item", spot).putExtra("title_route", "Ruta");
        RutaDetallePoiActivity activity = Robolectric.buildActivity(RutaDetallePoiActivity.class, intent).setup().get();
        AppDriver.wait(1);
        assertEquals(spot.getName(), text(activity.getWindow().getDecorView(), R.id.rutaPoiDetalleTitulo));
    }

    @Test
    public void favouritesShowTheEmptyMessageThenTheMarkedPoiWhichOpensItsDetail() throws Exception {
        MainActivity main = AppDriver.main();
        drawer(main, MainActivity.FAVORITOS);
        View favs = fragment(main, FavoritosListadoFragment.TAG).getView();
        assertEquals(View.VISIBLE, favs.findViewById(R.id.favoritos_vacio_tv).getVisibility());
        assertEquals("Encara no teniu cap lloc preferit.", text(favs, R.id.favoritos_vacio_tv));

        // Two ids are marked but only one row is expected, the Sagrada Família, so the list holds
        // only the marked ids that match a spot; the drawer is used again to rebuild the list.
        SingletonPreferences.INSTANCE.setFavorito(1042);
        SingletonPreferences.INSTANCE.setFavorito(1041);
        drawer(main, MainActivity.FAVORITOS);
        ListView list = (ListView) fragment(main, FavoritosListadoFragment.TAG).getView().findViewById(R.id.favoritos_list);
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);
        Fragment detail = fragment(main, "PoiDetalle");
        // A detail opened from favourites carries ver_favorito set to true in its arguments.
        assertTrue(detail.getArguments().getBoolean("ver_favorito"));
        assertEquals("Sagrada Família", text(detail.getView(), R.id.rutaPoiDetalleTitulo));
    }

    @Test
    public void contactLinksOpenTheirAddressesAfterTheirEvents() throws Exception {
        MainActivity main = AppDriver.main();
        drawer(main, MainActivity.CONTACTO);
        View contact = fragment(main, "ContactoFragment").getView();
        // Parallel arrays: link i must open urls[i] with ACTION_VIEW and record events[i].
        int[] links = {R.id.contacto_facebook, R.id.contacto_twitter, R.id.contacto_instagram, R.id.contacto_link};
        String[] urls = {"https://www.facebook.com/city.example", "https://www.twitter.com/city_example",
                "http://instagram.com/city_example", "http://www.city.example"};
        String[] events = {"Facebook", "Twitter", "Instagram", "Web"};
        for (int i = 0; i < links.length; i++) {
            tap(contact.findViewById(links[i]));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
            assertTrue(tracked(events[i]));
        }
    }

    @Test
    public void lesBarcelonesListsTheTenDistrictAppsAndOpensThem() throws Exception {
        MainActivity main = AppDriver.main();
        // Opening the district-app list must record its event, then build ten rows.
        drawer(main, MainActivity.BARCELONES);
        assertTrue(tracked("Les Barcelones"));
        ViewGroup rows = (ViewGroup) fragment(main, "LesDeuBarcelones").getView().findViewById(R.id.list_distritos);
        assertEquals(10, rows.getChildCount());
        assertEquals("Gràcia", text(rows.getChildAt(5), R.id.distritos_row_tv));
        // Row 5's app is not installed, so it opens the store page; row 7 opens a web page
        // instead.
        tap(rows.getChildAt(5));
        assertEquals("market://details?id=cat.bcn.example.gracia", shadowOf(main).getNextStartedActivity().getDataString());
        tap(rows.getChildAt(7));
        assertEquals("https://foursquare.com/barcelona/nou-barris", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Reads the colour of the row's colour strip, whose background must be a ColorDrawable or the
     * cast fails.
     */
    private static int colour(View row) {
        return ((ColorDrawable) row.findViewById(R.id.ruta_listado_row_poi_color).getBackground()).getColor();
    }
}
