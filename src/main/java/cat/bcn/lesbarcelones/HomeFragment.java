/*
 * Builds the home screen: a custom action bar, two randomly chosen featured spots, a district list
 * and three shortcut tiles. onCreateView opens the LocalDataManager and stores every spot in
 * SingletonApp before loadRandomPois draws from that list, so this order must hold. Each featured
 * picture is taken from local storage when already there, and otherwise fetched from a remote
 * media server through ImageLoader. Tapping a featured spot or the favourites or ten-Barcelonas
 * tile replaces the content frame through the singleton's fragment manager and adds a back-stack
 * entry; the near-me tile instead hands an existing map fragment from the main activity to
 * Utils.loadMapFragment.
 */
package cat.bcn.lesbarcelones;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cat.bcn.lesbarcelones.Core.CustomApplication;
import cat.bcn.lesbarcelones.ImageUtils.ImageLoader;
import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.DistrictUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.GeoShape;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.ImageUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import java.util.Random;

public class HomeFragment extends BaseFragment {

    public static final String TAG = "HomeFragment";
    /**
     * Kept as a field so loadRandomPois can find the featured-spot containers in the inflated
     * layout.
     */
    View view;
    GeoShape bcnNeightborhoodShape;
    private LocalDataManager dataManager;
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here but only opened in onCreateView, which runs every time the view is
        // built.
        dataManager = new LocalDataManager(getActivity());
        // Also set again in onCreateView, which, unlike onCreate, runs again whenever the view is
        // rebuilt, such as on return from the back stack after other screens changed the bar.
        setActionbar(R.layout.custom_actionbar_home);
        ((CustomApplication) getActivity().getApplication()).trackEvent("Menú", "Inici");
        imageLoader = new ImageLoader(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.home_fragment, container, false);

        dataManager.open();
        // Must run before loadRandomPois, which picks its two spots from this list.
        SingletonApp.INSTANCE.setLstAllSpots(dataManager.getAllSpots());

        setActionbar(R.layout.custom_actionbar_home);

        loadRandomPois();

        LinearLayout llDistritos = (LinearLayout) view.findViewById(R.id.list_distritos);
        // DistrictUtils fills this layout with the district entries.
        DistrictUtils.loadDistrictList(getActivity(), llDistritos);
        ((TextView)view.findViewById(R.id.home_destacats_tv)).setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));

        ///////////////////////////////////
        RelativeLayout barcelonas = (RelativeLayout) view.findViewById(R.id.home_10_barcelonas);
        TextView title_barcelonas = (TextView) barcelonas.findViewById(R.id.home_10_barcelonas_text);
        title_barcelonas.setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
        barcelonas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CustomApplication) getActivity().getApplication()).trackEvent("Accés Directe Home", "Les 10 BCN");
                Fragment fragment = new LesDeuBarcelones();
                SingletonApp.INSTANCE.getfManager().beginTransaction()
                        .replace(R.id.content_frame, fragment, "LesDeuBarcelones")
                        .addToBackStack("LesDeuBarcelones")
                        .commit();
            }
        });

        ///////////////////////////////////
        RelativeLayout favoritosRl = (RelativeLayout) view.findViewById(R.id.home_preferits_rl);
        TextView preferitsTxt = (TextView) favoritosRl.findViewById(R.id.home_preferits_txt);
        preferitsTxt.setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
        favoritosRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the near-me flag that the near-me tile sets to true, and sets the
                // favourites flag before the list opens.
                SingletonApp.INSTANCE.setWhatIsNearFromHere(false);
                ((CustomApplication) getActivity().getApplication()).trackEvent("Accés Directe Home", "Preferits");
                SingletonApp.INSTANCE.setGetSpotFromFavs(true);
                // The list's TAG serves as both the fragment tag and the back-stack name.
                final Fragment fragment = new FavoritosListadoFragment();
                SingletonApp.INSTANCE.getfManager().beginTransaction()
                        .replace(R.id.content_frame, fragment, FavoritosListadoFragment.TAG)
                        .addToBackStack(FavoritosListadoFragment.TAG)
                        .commit();
            }
        });

        ///////////////////////////////////
        RelativeLayout queTengoCercaRl = (RelativeLayout) view.findViewById(R.id.home_cerca_rl);
        TextView title_cerca = (TextView) queTengoCercaRl.findViewById(R.id.home_barcelones_txt);
        title_cerca.setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
        queTengoCercaRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonApp.INSTANCE.setWhatIsNearFromHere(true);
                // No transaction is built here: the main activity's existing map fragment is
                // handed to Utils.loadMapFragment instead of creating a new one.
                MapRouteFragment fragment = SingletonApp.INSTANCE.getMainActivity().getQueTincAprop();
                Utils.loadMapFragment(fragment);
                // Swaps the custom home bar for the standard one so the near-me title can show.
                restoreActionBar();
                setActionBarTitle(getString(R.string.que_tinc_a_prop));
            }
        });

        return view;
    }

    /**
     * Inflates the given layout and installs it as a bar-filling custom view; setDisplayOptions
     * with only DISPLAY_SHOW_CUSTOM replaces all other display flags, so only this view shows. The
     * layout must contain ab_drawer_toggle, and the host must be a MainActivity for the toggle to
     * open or close the drawer.
     */
    public View setActionbar(int resID) {

        ActionBar.LayoutParams layout_params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        View custom_view = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(resID, null);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setCustomView(custom_view,
                layout_params);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM);

        RelativeLayout toggleBtn = (RelativeLayout) custom_view.findViewById(R.id.ab_drawer_toggle);
        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openCloseDrawer();
            }
        });
        return custom_view;
    }

    /**
     * Needs at least two spots: with none, nextInt(0) throws IllegalArgumentException, and with
     * one the redraw loop can never find a second index.
     */
    private void loadRandomPois() {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        Random random = new Random();

        int posRandomLeft = random.nextInt(SingletonApp.INSTANCE.getLstAllSpots().size());
        int posRandomRigth = random.nextInt(SingletonApp.INSTANCE.getLstAllSpots().size());

        // Redraws only the right index until the two differ; with 5 spots and both draws giving 3,
        // the right one is drawn again until it is not 3.
        while (posRandomLeft == posRandomRigth) {
            posRandomRigth = random.nextInt(SingletonApp.INSTANCE.getLstAllSpots().size());
        }

        final spotLDO spotLeft = SingletonApp.INSTANCE.getLstAllSpots().get(posRandomLeft);
        final spotLDO spotRigth = SingletonApp.INSTANCE.getLstAllSpots().get(posRandomRigth);

        String imagePath = "";
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;


        RelativeLayout rLeft = (RelativeLayout) view.findViewById(R.id.home_destacados_left);
        TextView namePoi = (TextView) rLeft.findViewById(R.id.home_random_name_tv);
        namePoi.setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
        ImageView imagePoi = (ImageView) rLeft.findViewById(R.id.home_random_iv);

        // Both cards share the same child ids, so views are looked up inside each container rather
        // than in the whole layout.
        String imageName = dataManager.getOneImagePoint("mt_inventory", spotLeft.getId_set());

        namePoi.setText(spotLeft.getName());

        // A non-null bitmap means the image is already on disk, so no download happens.
        Bitmap bitmap = ImageUtils.getBitmapWithName(imageName);
        // si la imagen del poi ya esta descargada no hacemos la descarga
        if (bitmap != null) {
            imagePoi.setImageBitmap(bitmap);
        } else {//si la imagen no esta en disco la descargamos de la api
            // The remote path is only looked up when the local file is missing; it is appended
            // straight after the media server base URL.
            imagePath = dataManager.getImagePath("mt_inventory", spotLeft.getId_set());
            imageLoader.DisplayImage(String.format("%s%s", "http://media-server.example/", imagePath), imagePoi, imageName);
        }


        // The listener captures the final spotLeft, so the tapped card always opens the spot it
        // was filled with.
        rLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CustomApplication) getActivity().getApplication()).trackEvent("Destacat", spotLeft.getName());
                showPoiDetail(spotLeft);
            }
        });

        RelativeLayout rRight = (RelativeLayout) view.findViewById(R.id.home_destacados_right);
        // Reuses the left card's variables for the right card, so after this point they refer only
        // to the right card's views.
        namePoi = (TextView) rRight.findViewById(R.id.home_random_name_tv);
        namePoi.setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
        imagePoi = (ImageView) rRight.findViewById(R.id.home_random_iv);

        imageName = dataManager.getOneImagePoint("mt_inventory", spotRigth.getId_set());

        namePoi.setText(spotRigth.getName());
        // The name goes through Utils.removeDotFromFileName before the disk lookup, while the
        // download below still passes the name as read.
        bitmap = ImageUtils.getBitmapWithName(Utils.removeDotFromFileName(imageName));
        if (bitmap != null) {
            imagePoi.setImageBitmap(bitmap);
        } else {
            imagePath = dataManager.getImagePath("mt_inventory", spotRigth.getId_set());
            imageLoader.DisplayImage(String.format("%s%s", "http://media-server.example/", imagePath), imagePoi, imageName);
        }

        rRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CustomApplication) getActivity().getApplication()).trackEvent("Destacat", spotRigth.getName());
                showPoiDetail(spotRigth);
            }
        });

    }

    /**
     * Opens the detail screen for a featured spot with index 0 in both the singleton and the
     * "position" argument, and ver_favorito false, unlike the favourites list, which passes the
     * row index and true.
     */
    private void showPoiDetail(spotLDO spot) {

        Fragment fragment = new PoiDetalleFragment();

        int arrayPosition = 0;

        SingletonApp.INSTANCE.setPosSpots(arrayPosition);
        Bundle bundle = new Bundle();
        bundle.putParcelable("spot_item", spot);
        bundle.putBoolean("ver_favorito", false);
        bundle.putInt("position", arrayPosition);
        bundle.putString("title_route", spot.getTitleRoute());
        bundle.putString("title", spot.getName());
        bundle.putString("description", spot.getDescription());
        fragment.setArguments(bundle);

        // Added to the back stack under "PoiDetalle", so Back returns to the home screen and its
        // onCreateView draws two new random spots.
        SingletonApp.INSTANCE.getfManager().beginTransaction()
                .replace(R.id.content_frame, fragment, "PoiDetalle")
                .addToBackStack("PoiDetalle").commit();

    }
}
