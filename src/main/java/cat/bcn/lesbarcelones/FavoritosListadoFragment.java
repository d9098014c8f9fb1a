/*
 * Shows the user's favourite spots as a list and opens a spot's detail screen when a row is
 * tapped. onCreateView opens a LocalDataManager, loads the favourites into SingletonApp's shared
 * spot list, and reveals an empty-state message when that list has no entries. The inner adapter
 * keeps no items of its own: its count, items and rows all read that shared list, so the rows show
 * whatever the list holds when the ListView asks. Each row gets the spot's name, a picture decoded
 * from external storage and a colour strip picked by category. Tapping a row records its index in
 * the singleton and replaces the content frame with a detail fragment built from that spot.
 */
package cat.bcn.lesbarcelones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cat.bcn.lesbarcelones.Core.CustomApplication;
import cat.bcn.lesbarcelones.Holders.PoiFavoritoHolder;
import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

public class FavoritosListadoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Used by HomeFragment both as the transaction tag and as the back-stack entry name when it
     * opens this list.
     */
    public static final String TAG = "FavoritosFragment";
    private ListView listView;
    /**
     * Opened in onCreateView; the adapter uses it on every getView to look up a spot's image name.
     */
    private LocalDataManager dataManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu below is called at all, where the menu is emptied.
        setHasOptionsMenu(true);
        restoreActionBar();
        setActionBarTitle(getString(R.string.favoritos));

        ((CustomApplication) getActivity().getApplication()).trackEvent("Menú", "Preferits");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.favoritos_fragment, container, false);

        listView = (ListView) view.findViewById(R.id.favoritos_list);
        dataManager = new LocalDataManager(getActivity());
        // Must come before any query, including the image lookups the adapter makes later on this
        // same instance.
        dataManager.open();

        // Replaces the shared spot list; both the adapter and onItemClick index into whatever is
        // stored here.
        SingletonApp.INSTANCE.setSpots(dataManager.getAllFavoritos(getString(R.string.favoritos)));

        // The message is only ever made visible here; with at least one favourite the layout's own
        // visibility stays as it is.
        if (SingletonApp.INSTANCE.getSpots().size() == 0) {
            TextView tv = (TextView) view.findViewById(R.id.favoritos_vacio_tv);
            tv.setText(getString(R.string.favoritos_vacio));
            tv.setVisibility(View.VISIBLE);
        }
        // The row layout id is passed to ArrayAdapter, but rows are inflated by hand in getView
        // below.
        listView.setAdapter(new FavoritosAdapter(getActivity(), R.layout.favoritos_row));
        listView.setOnItemClickListener(this);
        Utils.setUpBotonLeyenda(view);
        return view;
    }

    private class FavoritosAdapter extends ArrayAdapter<spotLDO> {

        public FavoritosAdapter(Context context, int resource) {
            // No items are handed to ArrayAdapter, so its own storage stays empty; that is why
            // getCount and getItem are overridden.
            super(context, resource);
        }

        @Override
        public int getCount() {
            return SingletonApp.INSTANCE.getSpots().size();
        }

        @Override
        public spotLDO getItem(int position) {
            // Locks on the hosting activity; getActivity() must not be null here, since
            // synchronized on null throws NullPointerException.
            synchronized (FavoritosListadoFragment.this.getActivity()) {
                return SingletonApp.INSTANCE.getSpots().get(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // Only a fresh row builds a holder; a recycled convertView already carries one in its
            // tag, so the findViewById lookups and typeface setup run once per row view.
            if (view == null) {

                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.favoritos_row, null);
                PoiFavoritoHolder holder = new PoiFavoritoHolder();
                holder.nombre = (TextView) view.findViewById(R.id.favoritos_name);
                holder.nombre.setTypeface(SingletonApp.INSTANCE.getFontRegular(getContext()));
                holder.poiFavIv = (ImageView) view.findViewById(R.id.favoritos_picture);
                holder.colorTv = (TextView) view.findViewById(R.id.favoritos_poi_color);
                view.setTag(holder);
            }

            PoiFavoritoHolder vHolder = (PoiFavoritoHolder) view.getTag();

            // Reads the shared list directly rather than through getItem, so this path takes no
            // lock.
            spotLDO spot = SingletonApp.INSTANCE.getSpots().get(position);
            vHolder.nombre.setText(spot.getName());

            // foto
            String imageName = dataManager.getOneImagePoint(
                    "mt_inventory", spot.getId_set());
            Bitmap bitmap = null;
            // An empty image name skips the disk read and leaves bitmap null. Otherwise the path
            // is external storage, then /lesbarcelones/images/, then the name after
            // Utils.removeDotFromFileName; with storage at /sdcard and a processed name abc this
            // gives /sdcard/lesbarcelones/images/abc.
            if (!"".equalsIgnoreCase(imageName)) {
                bitmap = BitmapFactory
                        .decodeFile(String.format("%s/lesbarcelones/images/%s", Environment
                                .getExternalStorageDirectory(), Utils
                                .removeDotFromFileName(imageName)));
            }
            // decodeFile yields null when the file is absent or cannot be decoded, so that case
            // ends in the else branch too.
            if (bitmap != null) {
                vHolder.poiFavIv.setImageBitmap(bitmap);
            } else {
                // A recycled row must not keep the previous spot's picture.
                vHolder.poiFavIv.setImageDrawable(null);
            }
            // Saved so onItemClick can find the spot from the tapped view's holder alone.
            vHolder.arrayPosition = position;
            // getCategoryColor returns a colour resource id, not a colour value, hence
            // setBackgroundResource.
            vHolder.colorTv.setBackgroundResource(getCategoryColor(spot
                    .getId_category()));
            return view;
        }
    }

    /**
     * Maps a category id to a colour resource; each colour covers three constants, one per
     * language suffix, so a spot gets the same colour whatever language its category id belongs
     * to.
     */
    private int getCategoryColor(int id_category) {

        int idColor;

        switch (id_category) {

            case SingletonApp.PATRIMONIO_CULTURAL_EN:
            case SingletonApp.PATRIMONIO_CULTURAL_CA:
            case SingletonApp.PATRIMONIO_CULTURAL_ES:
                idColor = R.color.patrimonio;
                break;

            case SingletonApp.ESPACIOS_URBANOS_EN:
            case SingletonApp.ESPACIOS_URBANOS_CA:
            case SingletonApp.ESPACIOS_URBANOS_ES:
                idColor = R.color.espacios_urbanos;
                break;

            case SingletonApp.OCIO_EN:
            case SingletonApp.OCIO_CA:
            case SingletonApp.OCIO_ES:
                idColor = R.color.ocio;
                break;

            case SingletonApp.ESPACIOS_NATURALES_EN:
            case SingletonApp.ESPACIOS_NATURALES_CA:
            case SingletonApp.ESPACIOS_NATURALES_ES:
                idColor = R.color.espacios_naturales;
                break;

            case SingletonApp.NEGOCIOS_EN:
            case SingletonApp.NEGOCIOS_CA:
            case SingletonApp.NEGOCIOS_ES:
                idColor = R.color.negocios;
                break;

            case SingletonApp.MUSEOS_EN:
            case SingletonApp.MUSEOS_CA:
            case SingletonApp.MUSEOS_ES:
                idColor = R.color.museos;
                break;

            case SingletonApp.DEPORTE_EN:
            case SingletonApp.DEPORTE_CA:
            case SingletonApp.DEPORTE_ES:
                idColor = R.color.deporte;
                break;

            case SingletonApp.ESTUDIO_INVESTIGACION_EN:
            case SingletonApp.ESTUDIO_INVESTIGACION_CA:
            case SingletonApp.ESTUDIO_INVESTIGACION_ES:
                idColor = R.color.estudio;
                break;

            case SingletonApp.COMPRAR_EN:
            case SingletonApp.COMPRAR_CA:
            case SingletonApp.COMPRAR_ES:
                idColor = R.color.ir_compras;
                break;

            case SingletonApp.TRANSP_SINGULARES_EN:
            case SingletonApp.TRANSP_SINGULARES_CA:
            case SingletonApp.TRANSP_SINGULARES_ES:
                // "Transporte Público"
                idColor = R.color.transportes;
                break;

            // Any id not listed, including unknown ones, shares the espacios_urbanos colour.
            default:
                idColor = R.color.espacios_urbanos;
                break;
        }

        return idColor;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        Fragment fragment = new PoiDetalleFragment();

        // Relies on getView having set a PoiFavoritoHolder tag on every row; arrayPosition there
        // equals the row position.
        PoiFavoritoHolder holder = (PoiFavoritoHolder) v.getTag();
        int arrayPosition = holder.arrayPosition;

        spotLDO spot = SingletonApp.INSTANCE.getSpots().get(arrayPosition);

        ((CustomApplication) getActivity().getApplication()).trackEvent("Preferits",
                spot.getName());

        // The chosen index is stored in the singleton before the detail screen opens, and is also
        // sent in the arguments as "position".
        SingletonApp.INSTANCE.setPosSpots(arrayPosition);
        Bundle bundle = new Bundle();
        // True marks the detail as opened from favourites; HomeFragment's featured spots pass
        // false.
        bundle.putBoolean("ver_favorito", true);
        bundle.putParcelable("spot_item", spot);
        bundle.putInt("position", arrayPosition);
        bundle.putString("title_route", spot.getTitleRoute());
        bundle.putString("title", spot.getName());
        bundle.putString("description", spot.getDescription());
        fragment.setArguments(bundle);

        // Added to the back stack so Back returns to this list; replace destroys this view, so
        // onCreateView runs again and reloads the favourites from the database.
        SingletonApp.INSTANCE.getfManager().beginTransaction().replace(
                R.id.content_frame, fragment, "PoiDetalle").addToBackStack("PoiDetalle")
                .commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties whatever the activity put in the menu before the super call, so this screen adds
        // no options.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
