/*
 * Shows the detail page for one point of interest, passed in the fragment arguments as a
 * parcelable under "spot_item": its name, address, phone, type, description, web link and first
 * image. onCreate reads the spot and stores its coordinates as the app-wide map centre in
 * SingletonApp. onCreateView then fills the views, reads the favourite state from
 * SingletonPreferences and loads the image names of the spot's set from LocalDataManager. Taps on
 * the address or map icon open MapPoiActivity for this one spot at zoom 16. The gallery icon opens
 * PoiGalleryActivity with the set id and table name, and the heart icon toggles the favourite.
 */
package cat.bcn.lesbarcelones;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cat.bcn.lesbarcelones.ImageUtils.ImageLoader;
import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.SingletonPreferences;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import java.util.List;

import org.mapsforge.core.model.LatLong;

public class PoiDetalleFragment extends BaseFragment {

	/**
	 * Bundle keys shared with PoiGalleryActivity, which reads the table name and set id back under
	 * these same keys.
	 */
	public static final String TABLE_NAME = "tableName";
	public static final String TAG = "PoiDetalle";
	public static final String ID_SET = "id_set";
	private ImageLoader imageLoader; // load images quickly
	private spotLDO spot; // each point item detail
	private String titleActioBar;
	private int idSet;
	private TextView descTv, telfTv, direccionTv, tipoSpotTv, titleTv, webTv, urlTv;

	/**
	 * Mirrors whether the spot's inventory id is stored as a favourite; it is read once in
	 * onCreateView and flipped together with the preference on each heart tap, so the icon and the
	 * stored state stay in step.
	 */
	private boolean isFavorito = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with a spotLDO under "spot_item", because every later step
		// reads spot.
		spot = (spotLDO) getArguments().getParcelable("spot_item");
		// The spot's position is stored in SingletonApp as shared state, so it outlives this
		// fragment.
		SingletonApp.INSTANCE.setCentreMapa(new LatLong(spot.getLatitude(), spot.getLongitude()));
		imageLoader = new ImageLoader(this.getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// get title
		titleActioBar = getArguments().getString("title_route");
		View view = inflater.inflate(R.layout.poi_detalle, container, false);

		ImageView shareIv = (ImageView) view.findViewById(R.id.poi_share_imageview);
		shareIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, PoiDetalleFragment.this.getString(R.string.share_text));
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.les_barcelones));
				// The chooser has an empty title, and the shared text is a fixed string resource
				// rather than this spot's own data.
				startActivity(Intent.createChooser(sharingIntent, ""));
			}
		});

		// check if spot is favorito
		isFavorito = SingletonPreferences.INSTANCE.isFavorito(spot
				.getInventory_id());

		// get views
		titleTv = (TextView) view.findViewById(R.id.rutaPoiDetalleTitulo);
		descTv = (TextView) view.findViewById(R.id.rutaPoiDetalleDesc);
		direccionTv = (TextView) view
				.findViewById(R.id.rutasDetailDireccionTv);
		final ImageView galleryIv = (ImageView) view
				.findViewById(R.id.rutaPoiDetalleGallery);
		telfTv = (TextView) view.findViewById(R.id.rutasDetailTelfTv);
		tipoSpotTv = (TextView) view.findViewById(R.id.rutasDetailTipoTv);
		webTv = (TextView) view.findViewById(R.id.rutasDetailWebTv);
		urlTv = (TextView) view.findViewById(R.id.rutasDetailUrlTv);
		ImageView imagePoi = (ImageView) view
				.findViewById(R.id.rutaPoiDetalleImageView);
		ImageView map = (ImageView) view.findViewById(R.id.rutasDetailMapIv);
		// set listeners to open osm map
		direccionTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showOsmMap();
			}
		});

		map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOsmMap();
			}
		});
		
		final ImageView iFav = (ImageView) view
				.findViewById(R.id.distrito_fav_imageview);
		// The icon reflects the state stored in SingletonPreferences at the moment the view is
		// created.
		if (isFavorito) {
			iFav.setBackgroundResource(R.drawable.ic_favor_sel);
		} else {
			iFav.setBackgroundResource(R.drawable.ic_favor);
		}

		iFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle fav
				if (isFavorito) {
					// Each tap writes the preference first and then swaps the icon; isFavorito is
					// flipped last, so the branch taken matches the state from before the tap.
					SingletonPreferences.INSTANCE.deleteFavorito(spot.getInventory_id());
					iFav.setBackgroundResource(R.drawable.ic_favor);
				} else {
					SingletonPreferences.INSTANCE.setFavorito(spot.getInventory_id());
					iFav.setBackgroundResource(R.drawable.ic_favor_sel);
				}
				isFavorito = !isFavorito;
			}
		});

		// update fonts on UI
		titleTv.setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
		direccionTv.setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));
		telfTv.setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));
		tipoSpotTv.setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));
		descTv.setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));
		webTv.setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));
		urlTv.setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));
		// webTv only shows a fixed label, while the web address itself sits in urlTv, which the
		// click handler reads.
		webTv.setText(getString(R.string.visita_web));
		// set listener to open the web site url
		webTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// urlTv was wrapped in <u> by setSpotInfo, but Html.fromHtml drops the tag, so the
				// text is the plain URL.
				// With no web address, or none that an app can open, the tap does nothing.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(urlTv.getText().toString()));
				try {
					getActivity().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		((TextView) view.findViewById(R.id.poi_detalle_lugar_tv))
				.setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
		// setSpotInfo, called just below, replaces this text with the spot's name, so the route
		// title ends up only in the action bar.
		titleTv.setText(spot.getTitleRoute());

		// fill spot info
		setSpotInfo(getActivity(), direccionTv, titleTv, telfTv, tipoSpotTv,
				descTv, urlTv);

		// An empty address hides both the place heading and the info block; with "" on the left, a
		// null address is simply not equal, so nothing is hidden.
		if ("".equalsIgnoreCase(spot.getAddress())) {
			view.findViewById(R.id.poi_detalle_lugar_tv).setVisibility(
					View.GONE);
			view.findViewById(R.id.poi_detalle_info_ll).setVisibility(
					View.GONE);
		}

		LocalDataManager dataManager = new LocalDataManager(getActivity()
				.getApplicationContext());
		dataManager.open();

		// The set id selects the images that belong to this spot, and it is handed to the gallery
		// so that the query can be run again there.
		idSet =spot.getId_set(); 
		// get image names of the selected set
		final List<String> imageName = dataManager.getImagePoint("mt_inventory",idSet);
		Bitmap bitmap = null;
		// Only the first image name is tried, looked up in lesbarcelones/images under external
		// storage after Utils.removeDotFromFileName; decodeFile gives null when the file is
		// absent, which sends control to the branch below.
		if (imageName.size() > 0) {
			final String externalPath = String.format("%s/%s/%s",
					Environment.getExternalStorageDirectory(),
					"lesbarcelones/images",
					Utils.removeDotFromFileName(imageName.get(0)));
			bitmap = BitmapFactory.decodeFile(externalPath);
		}

		if (bitmap != null) {
			imagePoi.setImageBitmap(bitmap);
		} else {
			// This is the fallback when there is no local bitmap. If there is at least one image
			// name, ImageLoader fetches it from the set's image path, passing the first name. If
			// there is none, the placeholder is shown and the gallery icon is hidden, since there
			// is nothing to page through.
			final String imagePath_name = dataManager.getImagePath(
					"mt_inventory", spot.getId_set());
			if (imageName != null && imageName.size() > 0) {
				imageLoader.DisplayImage(
						(String.format("%s%s", "http://images.example/",
								imagePath_name)), imagePoi,
						Utils.removeDotFromFileName(imageName.get(0)));
			} else {
				// not image , we set default image
				imagePoi.setImageResource(R.drawable.placeholder_fondo);
				// hide gallery if no has 1 image
				galleryIv.setVisibility(View.GONE);
			}
		}

		// set listener to open gallery
		galleryIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The same size check keeps the gallery from opening with an empty list.
				if (imageName.size() > 0) {
					
					//update action bar title
					setActionBarTitle(spot.getName());
					
					// open activity with gallery
					Intent intent = new Intent(getActivity(),
							PoiGalleryActivity.class);
					Bundle b = new Bundle();
					// PoiGalleryActivity reads these two extras to repeat the image query for the
					// same set.
					b.putInt(ID_SET, idSet);
					b.putString(TABLE_NAME, "mt_inventory");
					intent.putExtras(b);
					getActivity().startActivity(intent);
				}
			}
		});

		// While this page is shown, the action bar carries the route title; a gallery tap switches
		// it to the spot's name just before leaving.
		restoreActionBar();
		setActionBarTitle(spot.getTitleRoute());
		return view;
	}

	// set text , description to view
	private void setSpotInfo(FragmentActivity activity,
			TextView direccionTv, TextView titleTv, TextView telfTv,
			TextView tipoSpotTv, TextView descTv, TextView webTv) {

		// set spot info to view
		Utils.setupTextView(direccionTv, activity.getApplicationContext(),
				spot.getAddress());
		// titleTv receives the spot's name here, overwriting the route title set earlier. The
		// webTv parameter is the fragment's urlTv, so the web address is written into urlTv.
		Utils.setupTextView(titleTv, activity.getApplicationContext(),
				spot.getName());
		Utils.setupTextView(telfTv, activity.getApplicationContext(),
				spot.getPhone());
		Utils.setupTextView(tipoSpotTv, activity.getApplicationContext(),
				spot.getTipus());
		Utils.setupTextView(webTv, activity.getApplicationContext(),
				spot.getWeb());
		// adjust underline html
		webTv.setText(Html.fromHtml("<u>" + webTv.getText().toString() + "</u>"));
		// The description is rendered as HTML with its markup kept, while the address and web text
		// are wrapped in <u> so they appear underlined as tap targets.
		descTv.setText(Html.fromHtml(spot.getDescription()));
		// adjust underline html
		direccionTv.setText(Html.fromHtml("<u>" + direccionTv.getText().toString()+ "</u>"));
	}

	private void showOsmMap() {
		// open the map activity showing a single point

		Intent i = new Intent(getActivity(), MapPoiActivity.class);
		Bundle b = new Bundle();

		// The whole spot is passed as a parcelable, together with draw_one_poi set to true and the
		// current title text under "name".
		b.putParcelable("spot_item", spot);
		b.putBoolean("draw_one_poi", true);
		b.putString("name", titleTv.getText().toString());
		// set zoom
		SingletonApp.INSTANCE.setZoomMapa(16);
		i.putExtras(b);
		startActivity(i);

	}
}
