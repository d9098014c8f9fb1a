/*
 * Shows the spots of one district, or the favourites, as a list whose rows show a name, a category
 * colour and an image, plus promotion rows for spots that have no address. onCreate reads the
 * district index from the "position" argument, opens a LocalDataManager, sorts the collection
 * returned by getSpots() by name and creates an ImageLoader. onCreateView picks the title,
 * attaches an adapter that reads SingletonApp's getLstSpots() directly, and installs a back-key
 * handler. Each row's tag holds a PoiDistritoHolder, and onItemClick uses its distritoInfo to
 * choose between opening the spot detail and launching the district's app.
 */
package cat.bcn.lesbarcelones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cat.bcn.lesbarcelones.Holders.PoiDistritoHolder;
import cat.bcn.lesbarcelones.ImageUtils.ImageLoader;
import cat.bcn.lesbarcelones.Model.Distrito;
import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.DistrictUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoisListadoFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView lstItems;

	/**
	 * Index of the district from the "position" argument. It selects the district in
	 * getLstDistritos() and getLstAppDisponibles(), and arrayPosition + 1 selects the district
	 * drawable.
	 */
	int arrayPosition;
	/**
	 * Either the district's title or the favourites string. It goes into the action bar, the
	 * promotion row text and the "title_route" argument passed back on Back.
	 */
	String title;

	public final static String FAVORITO = "ver_favorito";
	/**
	 * Opened in onCreate and queried once per spot row for image names and the image path.
	 */
	private LocalDataManager dataManager;
	public final static String TAG = "DistritosListadoFragment";
	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null, and a Bundle without "position" yields 0, which selects
		// the first district.
		arrayPosition = getArguments().getInt("position");

		setHasOptionsMenu(true);
		dataManager = new LocalDataManager(getActivity()
				.getApplicationContext());
		dataManager.open();

		// Orders by String.compareTo, which is case-sensitive on UTF-16 code units, so "Zoo" sorts
		// before "abadia". A spot with a null name throws a NullPointerException here.
		Collections.sort(SingletonApp.INSTANCE.getSpots(),
				new Comparator<spotLDO>() {
					@Override
					public int compare(spotLDO lhs, spotLDO rhs) {
						return lhs.getName().compareTo(rhs.getName());
					}
				});
		imageLoader = new ImageLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.distrito_listado, container,
				false);

		// In favourites mode arrayPosition is not used for the title.
		if (!SingletonApp.INSTANCE.isGetSpotFromFavs()) {
			title = SingletonApp.INSTANCE.getLstDistritos().get(arrayPosition)
					.getTitle();
		} else {
			title = getString(R.string.favoritos);
		}

		lstItems = (ListView) view.findViewById(R.id.rutaListadoListView);
		// The adapter gets no backing list. Its overridden getCount and getItem read
		// SingletonApp's getLstSpots(), so the list reflects whatever that list holds when it is
		// drawn.
		lstItems.setAdapter(new DataArrayAdapter(getActivity(),
				R.layout.pois_listado_row_activity));
		((TextView) view.findViewById(R.id.mapa_text_tv))
				.setTypeface(SingletonApp.INSTANCE
						.getFontBold(getActivity().getBaseContext()));
		lstItems.setOnItemClickListener(this);
		// Without focus in touch mode the view would not receive the key events that the listener
		// below handles.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			 // Back, once released, replaces this list with the detail of its district, which reads
			 // "position".
			 if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				 Fragment fragment = new DistritoDetalleFragment();
				Bundle b = new Bundle();
				b.putString("title_route", title);
				b.putInt("position", arrayPosition);
				fragment.setArguments(b);
				 SingletonApp.INSTANCE.getfManager().beginTransaction()
						.replace(R.id.content_frame, fragment, "DistritoDetalleFragment")
						.addToBackStack("DistritoDetalleFragment").commit();
			 }
			 // Back is consumed, so the activity does not run its own back handling as well.
			 return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		setActionBarTitle(title);
		Utils.setUpBotonLeyenda(view);
		return view;

	}

	/**
	 * Row adapter that follows the view-holder pattern, so a recycled row must have every holder
	 * field overwritten in both branches of getView.
	 */
	private class DataArrayAdapter extends ArrayAdapter<spotLDO> {

		public DataArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			return SingletonApp.INSTANCE.getLstSpots().size();
		}

		@Override
		public spotLDO getItem(int position) {
			return SingletonApp.INSTANCE.getLstSpots().get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			PoiDistritoHolder vHolder;
			// A new row is inflated once, and its child views are cached in the tag. Recycled rows
			// reuse that holder instead of calling findViewById again.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.pois_listado_row_activity,
						null);

				vHolder = new PoiDistritoHolder();

				vHolder.poiDescription = (TextView) view
						.findViewById(R.id.ruta_listado_row_text);
				vHolder.colorTv = (TextView) view
						.findViewById(R.id.ruta_listado_row_poi_color);
				vHolder.poiIv = (ImageView) view
						.findViewById(R.id.ruta_listado_row_poi);
				view.setTag(vHolder);

			} else {
				vHolder = (PoiDistritoHolder) view.getTag();
			}

			Bitmap bitmap;

			spotLDO spot = SingletonApp.INSTANCE.getLstSpots().get(position);

			// A spot with an address is shown as a normal spot row. A spot with a null address
			// becomes the district promotion row.
			if (spot.getAddress() != null) {
				vHolder.poiDescription.setTypeface(SingletonApp.INSTANCE
						.getFontRegular(getActivity()));
				vHolder.poiDescription.setText(spot.getName());
				// Cleared so that a recycled promotion row does not keep its Distrito, because
				// onItemClick treats a non-null distritoInfo as a promotion click.
				vHolder.distritoInfo = null;
				vHolder.arrayPosition = position;

				vHolder.colorTv.setVisibility(View.VISIBLE);
				vHolder.colorTv
						.setBackgroundResource(getCategoryColor(spot.getId_category()));

				// Image names for the spot's id_set in "mt_inventory". Only the first name is
				// used.
				List<String> imagesNames = dataManager.getImagePoint(
						"mt_inventory", spot.getId_set());
				if( imagesNames.size() > 0 ) {
					// First tries the local copy at <external storage>/lesbarcelones/images/<name
					// with the dot removed>. decodeFile returns null when the file is missing or
					// cannot be decoded, and that case falls through to the network load.
					bitmap = BitmapFactory.decodeFile(String.format("%s/%s/%s", Environment.getExternalStorageDirectory(), "lesbarcelones/images", Utils.removeDotFromFileName(imagesNames.get(0))));
					if( bitmap == null ) {
						String urlImagen = dataManager.getImagePath("mt_inventory", spot.getId_set());
						// The remote URL is the media server prefix followed by the stored image
						// path. The same local file name is passed along as the third argument.
						imageLoader.DisplayImage(String.format("%s%s", "http://media-server.example/", urlImagen), vHolder.poiIv, Utils.removeDotFromFileName(imagesNames.get(0)) );
					}else {
						vHolder.poiIv.setImageBitmap(bitmap);
					}
					view.findViewById(R.id.ruta_listado_row_foursquare).setVisibility(View.GONE);
				}else {
					// Spots without any image name get the placeholder background.
					vHolder.poiIv.setImageResource(R.drawable.placeholder_fondo);
				}
				(view
						.findViewById(R.id.ruta_listado_row_foursquare)).setVisibility(View.GONE);
			} else {
				vHolder.poiDescription.setTypeface(SingletonApp.INSTANCE
						.getFontBold(getActivity()));
				vHolder.poiDescription.setTextColor(getResources().getColor(R.color.black));
				vHolder.colorTv.setVisibility(View.INVISIBLE);

				// Uses the fragment's district index, not the row position, so every promotion row
				// in this list shows the same district.
				Distrito distrito = SingletonApp.INSTANCE.getLstAppDisponibles()
						.get(arrayPosition);
				vHolder.distritoInfo = distrito;
				// An empty Android URL selects the Foursquare text and icon.
				// "".equalsIgnoreCase(null) is false, so a null URL takes the app branch.
				if (!"".equalsIgnoreCase(distrito
						.getUrlAndroid())) {
					vHolder.poiDescription.setText(String.format("%s %s",
							getString(R.string.descubre_app_txt), title)
							.toUpperCase());

					(view
							.findViewById(R.id.ruta_listado_row_foursquare)).setVisibility(View.GONE);
				} else {
					vHolder.poiDescription
							.setText(String.format("%s %s %s",
									getString(R.string.descubre_four_square_txt), title,
									getString(R.string.con)).toUpperCase());
					(view
							.findViewById(R.id.ruta_listado_row_foursquare)).setVisibility(View.VISIBLE);
				}
				// District drawables are numbered from 1, so arrayPosition 0 asks for district 1.
				// decodeResource returns null if the resource cannot be decoded, and the
				// placeholder is used then.
				bitmap = BitmapFactory.decodeResource(getResources(),
						DistrictUtils.getDistritoDrawable(arrayPosition + 1));

				if (bitmap != null) {
					vHolder.poiIv.setImageBitmap(bitmap);
				} else {
					vHolder.poiIv
							.setImageResource(R.drawable.placeholder_fondo);
				}
			}

			return view;
		}
	}


	/**
	 * Maps a category id to a colour resource. Each category has EN, CA and ES ids that share one
	 * colour, for example OCIO_CA and OCIO_ES both give R.color.ocio. Any unlisted id falls back
	 * to R.color.espacios_urbanos.
	 */
	private int getCategoryColor(int id_category) {

		int idColor;

		switch (id_category) {

		case SingletonApp.PATRIMONIO_CULTURAL_EN:
			idColor = R.color.patrimonio;
			break;

		case SingletonApp.PATRIMONIO_CULTURAL_CA:
			idColor = R.color.patrimonio;
			break;

		case SingletonApp.PATRIMONIO_CULTURAL_ES:
			idColor = R.color.patrimonio;
			break;

		case SingletonApp.ESPACIOS_URBANOS_EN:
			idColor = R.color.espacios_urbanos;
			break;

		case SingletonApp.ESPACIOS_URBANOS_CA:
			idColor = R.color.espacios_urbanos;
			break;
		case SingletonApp.ESPACIOS_URBANOS_ES:
			idColor = R.color.espacios_urbanos;
			break;
		case SingletonApp.OCIO_EN:
			idColor = R.color.ocio;
			break;
		case SingletonApp.OCIO_CA:
			idColor = R.color.ocio;
			break;
		case SingletonApp.OCIO_ES:
			idColor = R.color.ocio;
			break;
		case SingletonApp.ESPACIOS_NATURALES_EN:
			idColor = R.color.espacios_naturales;
			break;
		case SingletonApp.ESPACIOS_NATURALES_CA:
			idColor = R.color.espacios_naturales;
			break;
		case SingletonApp.ESPACIOS_NATURALES_ES:
			idColor = R.color.espacios_naturales;
			break;
		case SingletonApp.NEGOCIOS_EN:
			idColor = R.color.negocios;
			break;
		case SingletonApp.NEGOCIOS_CA:
			idColor = R.color.negocios;
			break;
		case SingletonApp.NEGOCIOS_ES:
			idColor = R.color.negocios;
			break;

		case SingletonApp.MUSEOS_EN:
			idColor = R.color.museos;
			break;
		case SingletonApp.MUSEOS_CA:
			idColor = R.color.museos;
			break;
		case SingletonApp.MUSEOS_ES:
			idColor = R.color.museos;
			break;
		case SingletonApp.DEPORTE_EN:
			idColor = R.color.deporte;
			break;
		case SingletonApp.DEPORTE_CA:
			idColor = R.color.deporte;
			break;
		case SingletonApp.DEPORTE_ES:
			idColor = R.color.deporte;
			break;

		case SingletonApp.ESTUDIO_INVESTIGACION_EN:
			idColor = R.color.estudio;
			break;
		case SingletonApp.ESTUDIO_INVESTIGACION_CA:
			idColor = R.color.estudio;
			break;
		case SingletonApp.ESTUDIO_INVESTIGACION_ES:
			idColor = R.color.estudio;
			break;
		case SingletonApp.COMPRAR_EN:
			idColor = R.color.ir_compras;
			break;
		case SingletonApp.COMPRAR_CA:
			idColor = R.color.ir_compras;
			break;
		case SingletonApp.COMPRAR_ES:
			idColor = R.color.ir_compras;
			break;
		case SingletonApp.TRANSP_SINGULARES_EN:
			idColor = R.color.transportes;
			break;
		case SingletonApp.TRANSP_SINGULARES_CA:
			idColor = R.color.transportes;
			break;
		case SingletonApp.TRANSP_SINGULARES_ES:
			idColor = R.color.transportes;
			break;

		default:
			idColor = R.color.espacios_urbanos;
			break;

		}

		return idColor;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// The tag is the holder set in getView, so it reflects the last data bound to this row.
		PoiDistritoHolder holder = (PoiDistritoHolder) v.getTag();
		Distrito distrito = holder.distritoInfo;
		if (distrito == null) {
			Fragment fragment = new PoiDetalleFragment();
			// Equals the clicked position, because getView stores the row position in the holder
			// for spot rows.
			int arrayPosition = ((PoiDistritoHolder) v.getTag()).arrayPosition;
			spotLDO spot = SingletonApp.INSTANCE.getLstSpots().get(arrayPosition);
			// The chosen index is also kept in SingletonApp alongside the "position" argument.
			SingletonApp.INSTANCE.setPosSpots(arrayPosition);

			Bundle bundle = new Bundle();
			bundle.putBoolean(FAVORITO, false);
			bundle.putInt("position", arrayPosition);
			bundle.putParcelable("spot_item", spot);
			bundle.putString("title_route", spot.getTitleRoute());
			bundle.putString("title", spot.getName());
			bundle.putString("description", spot.getDescription());

			fragment.setArguments(bundle);
			// Added to the back stack so that Back returns to this list.
			SingletonApp.INSTANCE.getfManager().beginTransaction()
					.replace(R.id.content_frame, fragment, "PoiDetalle")
					.addToBackStack("PoiDetalle").commit();
		}
		else {
			// Promotion rows carry their Distrito, which is handed to DistrictUtils to open that
			// district's app.
			DistrictUtils.launchDistrictApp(getActivity(), distrito);
		}
	}
}
