/*
 * Shows every spot held in SingletonApp's spot list as markers on a mapsforge map centred on the
 * singleton's map centre, with a foldable legend, a button that locates the device, an options
 * menu with list and map items, and for some lists a banner promoting a district app or its
 * Foursquare page. onCreate fixes the centre, builds lstPois and decides whether the banner may
 * appear. onCreateView reads the arguments, wires the views, starts a location lookup and fills
 * the banner. onResume rebuilds the map and tile layers and re-adds the markers, while onPause,
 * onStop and onDestroy tear layers down and halt location updates in step.
 */
package cat.bcn.lesbarcelones;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cat.bcn.lesbarcelones.Model.Distrito;
import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.DistrictUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.GeoShape;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.LocationUtil;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.TypefaceSpan;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import java.util.ArrayList;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.graphics.AndroidResourceBitmap;
import org.mapsforge.map.android.view.MapView;

public class MapRouteFragment extends BaseMapaForgeFragment {

	public static final String TAG = "MapRouteFragment";

	/**
	 * Set from the "show_action_bar" argument; decides whether onCreateOptionsMenu shows its two
	 * items.
	 */
	private boolean isShowActionBar = false;
	/**
	 * Centre used for the map view and for drawCenterPoi; set once in onCreate.
	 */
	private LatLong centerMap;
	private Bundle args;
	private RelativeLayout banner;
	private RelativeLayout bannerFoursquare;

	/**
	 * Computed in onCreate and read only by showBanner.
	 */
	private boolean enableShowBanner = false; 

	public void onCreate (Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// The graphic factory must exist before getPois builds markers at the end of this method.
		AndroidGraphicFactory.createInstance(getActivity().getApplication());
		// Falls back to the default centre when the singleton holds no centre.
		centerMap = SingletonApp.INSTANCE.getCentreMapa();
		if (centerMap == null) {
			centerMap = new LatLong(SingletonApp.LATITUDE_DEFAULT, SingletonApp.LONGITUDE_DEFAULT);
		}

		// Filled once by getPois; the pause and stop handlers destroy layers but keep this list,
		// so onResume can re-add the same markers.
		lstPois = new ArrayList<CustomMarker>();

		getArguments().containsKey("show_banner");
		boolean queTengoCerca = SingletonApp.INSTANCE.isWhatIsNearFromHere();
		boolean isFavoritos = SingletonApp.INSTANCE.isGetSpotFromFavs();
		// The banner is only shown when the spots come neither from favourites nor from "what is near"
		enableShowBanner = !isFavoritos && !queTengoCerca;
		if (!isFavoritos && !queTengoCerca) {
			enableShowBanner = true;
		} else if (isFavoritos || queTengoCerca) {
			enableShowBanner = false;
		}
		
		getPois();


	}

	@Override
	public void onPause() {	
		super.onPause();			
		Log.d("MAPS", "onPause");
		AndroidResourceBitmap.clearResourceBitmaps();
		// Layers are destroyed on every pause and rebuilt in onResume.
		destroyLayers();

		// Location updates stop while the fragment is not visible. onResume restarts them with the
		// true flag while a lookup runs.
		if (receiver != null) setupLocalizationProcess(getActivity(), false);

	}

	@Override
	public void onStop() {		
		super.onStop();
		Log.d("MAPS", "onStop");
		destroyLayers();
		// The tile renderer layer is released here; setupTile creates it again on the next resume.
		tileRendererLayer.onDestroy();

		if (receiver != null) setupLocalizationProcess(getActivity(), false);

	}

	@Override
	public void onDestroy() { 
		super.onDestroy();

		Log.d("MAPS", "onDestroy");
		// Map position and view are released; the fragment cannot show the map again after this.
		mapView.getModel().mapViewPosition.destroy();
		mapView.destroy();
		AndroidResourceBitmap.clearResourceBitmaps();

		if (receiver != null) setupLocalizationProcess(getActivity(), false);
		// Besides unregistering, the LocationUtil itself is stopped, which no other lifecycle
		// method here does.
		if (locUtil != null) locUtil.stopLocation();


	}

	@Override
	public void onResume() { 
		super.onResume();

		Log.d("MAPS", "onResume");
		layerManager = mapView.getLayerManager();

		setupMap();
		setupTile();
		showPois();
		// Updates restart only when a receiver exists and a lookup was still in progress,
		// mirroring the false call in onPause.
		if (receiver != null && isGettingLocation) setupLocalizationProcess(getActivity(), true);


	}


	protected void setActionBarTitle(String titulo) {
		// The custom font span covers the whole title, so a title "Mapa" is styled on characters 0
		// to 4; EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at its ends.
		SpannableString s = new SpannableString(titulo);
		s.setSpan(new TypefaceSpan(getActivity(), "bebas_neue_bold.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(s);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mapa_forge, container, false);
		mapView = (MapView)view.findViewById(R.id.mapView);

		Utils.restoreActionBar(getActivity());
		layerManager = mapView.getLayerManager();

		// Arguments are read before setHasOptionsMenu asks for the menu, so isShowActionBar is set
		// by the time onCreateOptionsMenu reads it.
		getExternalArguments();

		view.findViewById(R.id.flecha_leyenda).setBackgroundResource(R.drawable.ic_flecha);

		setHasOptionsMenu(true);


		LinearLayout leyenda = (LinearLayout)view.findViewById(R.id.mapa_leyenda_ll);
		@SuppressWarnings("unused")
		LinearLayout.LayoutParams lpLeyenda = new LinearLayout.LayoutParams(leyenda.getWidth(), leyenda.getHeight());
		LinearLayout btnShowLeyenda = (LinearLayout)view.findViewById(R.id.mapa_btn_rl);
		btnShowLeyenda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle as the single-spot map: shown text is hidden, ending as GONE, with
				// the arrow down and a legend that wraps its content; otherwise the text shows,
				// the arrow points up and the legend fills its parent's width.
				if (view.findViewById(R.id.mapa_text_ll).getVisibility() != View.INVISIBLE &&
						view.findViewById(R.id.mapa_text_ll).getVisibility() != View.GONE) {
					view.findViewById(R.id.mapa_text_ll).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.mapa_text_ll).setVisibility(View.GONE);
					view.findViewById(R.id.flecha_leyenda).setBackgroundResource(R.drawable.ic_flecha);
					ViewGroup.LayoutParams params = view.findViewById(R.id.mapa_leyenda_ll).getLayoutParams();
					params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
					view.findViewById(R.id.mapa_leyenda_ll).setLayoutParams(params);
				} else {
					view.findViewById(R.id.mapa_text_ll).setVisibility(View.VISIBLE);
					view.findViewById(R.id.flecha_leyenda).setBackgroundResource(R.drawable.ic_flecha_up);
					ViewGroup.LayoutParams params = view.findViewById(R.id.mapa_leyenda_ll).getLayoutParams();
					params.width = LinearLayout.LayoutParams.MATCH_PARENT;
					view.findViewById(R.id.mapa_leyenda_ll).setLayoutParams(params);
				}

			}
		});

		// Centres on the value chosen in onCreate, either the singleton's centre or the default
		// coordinates.
		mapView.getModel().mapViewPosition.setCenter(centerMap);
		DistrictUtils.setNombreLeyendas(view, getActivity());


		// Kept in inherited fields rather than locals, so code outside this method can reach the
		// progress bar, the message and the button.
		pBar = (ProgressBar)view.findViewById(R.id.ruta_detalle_mapa_location_pb);
		buscandoTv = (TextView)view.findViewById(R.id.ruta_detalle_mapa_location_msg);
		btnGetLocation = (ImageButton)view.findViewById(R.id.ruta_detalle_mapa_location_btn);
		btnGetLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap does nothing while a lookup runs; otherwise it asks for the device
				// position to be shown, makes a fresh LocationUtil and either starts a lookup with
				// a null view or asks to enable GPS.
				if (!isGettingLocation) {
					isShowDevicePosition = true;
					locUtil = new LocationUtil(getActivity());
					if (LocationUtil.isGetLocationEnabled(getActivity())) {
						getLocation(getActivity(), null, true);
					} else {
						launchEnableGPSDialog();
					}
				}
			}
		});

		bcnNeightborhoodShape = new GeoShape(SingletonApp.NORTH, SingletonApp.SOUTH, SingletonApp.EAST, SingletonApp.WEST);
		locUtil = new LocationUtil(getActivity());

		// The first lookup starts on view creation with the inflated view and the true flag,
		// unless one is already running; with location disabled the enable-GPS dialog appears
		// instead.
		if (LocationUtil.isGetLocationEnabled(getActivity())) {
			if (!isGettingLocation)	getLocation(getActivity(), view, true);
		} else {
			launchEnableGPSDialog();
		}

	    showBanner();


		return view;
	}

	private void showBanner() {
		// pos indexes both the available-apps list and, shifted by one, the district drawables:
		// pos 0 reads the first Distrito and drawable 1.
		final int pos = SingletonApp.INSTANCE.getArrayPosition();
		banner = (RelativeLayout)view.findViewById(R.id.mapa_banner_app_rl);
		bannerFoursquare =  (RelativeLayout)view.findViewById(R.id.mapa_banner_app_rl_foursquare);

		// With the banner disabled neither banner's visibility is touched, so both keep their
		// layout state.
		if (enableShowBanner) {

			final Distrito distrito = SingletonApp.INSTANCE.getLstAppDisponibles().get(pos);
			// A Distrito with an Android URL gets the app banner linking to Google Play; an empty
			// URL switches to the Foursquare banner. A null URL counts as non-empty, since
			// equalsIgnoreCase(null) returns false.
			if (!"".equalsIgnoreCase(distrito.getUrlAndroid())) {
				banner.setVisibility(View.VISIBLE);
				bannerFoursquare.setVisibility(View.INVISIBLE);
				view.findViewById(R.id.mapa_banner_app_iv).setBackgroundResource(DistrictUtils.getDistritoDrawable(pos + 1));
				((TextView)view.findViewById(R.id.mapa_banner_app_text)).setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
				((TextView)view.findViewById(R.id.mapa_banner_app_text)).setText(String.format("%s %s", getString(R.string.descubre_app_txt), distrito.getTitle()).toUpperCase());
				banner.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DistrictUtils.launchGooglePlay(getActivity(), distrito.getUrlAndroid());

					}
				});
			} else {
				banner.setVisibility(View.INVISIBLE);
				bannerFoursquare.setVisibility(View.VISIBLE);				
				view.findViewById(R.id.mapa_banner_app_iv_foursquare).setBackgroundResource(DistrictUtils.getDistritoDrawable(pos + 1));
				((TextView)view.findViewById(R.id.mapa_banner_app_text_foursquare)).setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
				((TextView)view.findViewById(R.id.mapa_banner_app_text_foursquare)).setText(String.format("%s %s %s", getString(R.string.descubre_four_square_txt), distrito.getTitle(), getString(R.string.con)).toUpperCase());
				bannerFoursquare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The Foursquare URL is opened by whichever activity handles ACTION_VIEW
						// for it.
						Uri uri = Uri.parse(distrito.getUrlFoursquare()); 
	                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
						
					}
				});
								
			}
		}
	}

	/**
	 * Copies the fragment arguments into arrayPosition, isShowActionBar and isShowDevicePosition;
	 * isShowActionBar is read later by onCreateOptionsMenu.
	 */
	private void getExternalArguments() {
		args = getArguments();
		// Without arguments only zoomLevel is set to the default zoom, and the other flags keep
		// their field values. With arguments, a missing key gives position 0, action bar shown and
		// device position hidden.
		if (args != null)  {
			arrayPosition = getArguments().getInt("position");
			if (args.containsKey("position")) {
				arrayPosition = args.getInt("position");
			} else {
				arrayPosition = 0;
			}
			if (args.containsKey("show_action_bar")) {
				isShowActionBar = getArguments().getBoolean("show_action_bar");
			} else {
				isShowActionBar = true;
			}
			if (args.containsKey("show_device_position")) {
				isShowDevicePosition = getArguments().getBoolean("show_device_position");
			} else {
				isShowDevicePosition = false;
			}
		} else {
			zoomLevel = DistrictUtils.ZOOM_DEFAULT;
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Returning from the location settings screen
		case REQUEST_CODE:
			// GPS is marked as on and a lookup starts with no view; unlike the GPS request case,
			// isGettingLocation is not checked first.
			locUtil.setGPSActivated(true);
			getLocation(getActivity(), null, false);
			break;

		case GPS_REQUEST_CODE:
			// A second lookup is not started when one is already running.
			if (!isGettingLocation) {
				getLocation(getActivity(), view, false);


			}
			break;

		default:
			break;
		}

	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items already placed by the activity, so only list_map_menu's items
		// remain.
		menu.clear();

		MenuInflater menuInflater = getActivity().getMenuInflater();
		menuInflater.inflate(R.menu.list_map_menu, menu);
		// Items are addressed by index, so list_map_menu must keep the list item first and the map
		// item second: the map item is disabled on this screen while the list item stays usable.
		menu.getItem(1).setEnabled(false);
		menu.getItem(0).setEnabled(true);

		// Both items show only when isShowActionBar is true, which holds when arguments exist and
		// either lack "show_action_bar" or set it true.
		menu.getItem(0).setVisible(isShowActionBar);
		menu.getItem(1).setVisible(isShowActionBar);


		menu.getItem(0).setIcon(R.drawable.ic_action_view_as_list);
		menu.getItem(1).setIcon(R.drawable.ic_action_map_on);


		super.onCreateOptionsMenu(menu, menuInflater);
	}


	private void getPois() { 
		// Each spot becomes a marker carrying its list index i; a spot whose marker cannot be
		// built is logged and skipped, so later markers keep their original index while lstPois
		// gets shorter. An empty list yields no markers, and size() runs outside the try, so a
		// null list is not caught.
		ArrayList<spotLDO> lstSpots = SingletonApp.INSTANCE.getLstSpots();
		for(int i = 0; i < lstSpots.size(); i++) {
			try {
				spotLDO spot = lstSpots.get(i);
				CustomMarker item = getSpotOverlayItem(spot.getLatitude(), spot.getLongitude(), spot.getName(),spot.getAddress(), spot.getTitleRoute(), i, LocationUtil.getPoiDrawableID(spot.getId_category(),getActivity().getApplicationContext()));
				lstPois.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void drawCenterPoi() {
		// Adds an orange marker at the map centre with empty texts and index 0; it only appends to
		// lstPois and adds no layer itself.
		CustomMarker item = getSpotOverlayItem(centerMap.latitude, centerMap.longitude, "", "", "", 0, R.drawable.marker_orange);
		lstPois.add(item);

	}

}
