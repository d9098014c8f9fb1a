/*
 * Shows a single spot, passed in the fragment arguments, as one marker on a mapsforge map, with a
 * legend that folds open and a button that hands the spot to an external maps app. onCreate
 * prepares the graphic factory and an empty lstPois. onCreateView then reads the spot, builds its
 * marker into lstPois, centres the map and starts a location lookup. onResume rebuilds the map and
 * tile layers and adds the markers, while onPause and onStop tear the layers down again, so
 * lstPois outlives them and is re-added on every resume.
 */
package cat.bcn.lesbarcelones;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.ConnectionUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.DistrictUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.GeoShape;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.LocationUtil;

import java.util.ArrayList;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.graphics.AndroidResourceBitmap;
import org.mapsforge.map.android.view.MapView;

public class MapPoiFragment extends BaseMapaForgeFragment {
	
	public static final String TAG = "MapPoiFragment"; 	

	private spotLDO spot;
	private View view;

	/**
	 * Returns a bare fragment; the spot to show comes only from the arguments bundle, which must
	 * hold a spotLDO under "spot_item" before onCreateView runs, plus the "name" string that
	 * showGoogleMaps reads.
	 */
	public  static MapPoiFragment newInstance(LatLong pos){

		MapPoiFragment fragment = new MapPoiFragment();
		return fragment;
	}
	

	public void onCreate (Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		// mapsforge needs its Android graphic factory created before any map bitmap or layer is
		// made, so this runs ahead of onCreateView and onResume; cached resource bitmaps are then
		// cleared.
		AndroidGraphicFactory.createInstance(getActivity().getApplication());
		AndroidResourceBitmap.clearResourceBitmaps();
		// Created here because onCreateView adds the spot marker to it, and the Android lifecycle
		// calls onCreate first.
		lstPois = new ArrayList<CustomMarker>();


	}

	public void onPause() {		
		super.onPause();
		// Layers are torn down on every pause and rebuilt in onResume, so pause and resume must
		// stay paired.
		AndroidResourceBitmap.clearResourceBitmaps();
		destroyLayers();
	}

	public void onStop() {		
		super.onStop();
		destroyLayers();
		// onStop repeats destroyLayers before releasing the tile renderer layer, which setupTile
		// makes again on the next resume.
		tileRendererLayer.onDestroy();
	}	
	
	public void onDestroy() { 
		super.onDestroy();
		// The view position model is destroyed before the MapView itself; after this the map
		// cannot be shown again.
		mapView.getModel().mapViewPosition.destroy();
		mapView.destroy();
		AndroidResourceBitmap.clearResourceBitmaps();
		
	}

	public void onResume() { 
		super.onResume();
		// The layer manager is fetched again on every resume, then the map and tile layers are
		// rebuilt before showPoi adds the markers on top of them.
		layerManager = mapView.getLayerManager();

		setupMap();
		setupTile();
		showPoi();

	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mapa_forge, container, false);
		mapView = (MapView)view.findViewById(R.id.mapView);
		layerManager = mapView.getLayerManager();

		// getArguments() must be non-null and hold a spotLDO under "spot_item"; a missing key
		// gives null, and building the marker below then throws.
		spot = (spotLDO)getArguments().getParcelable("spot_item");

		// Fixed close zoom for a single spot, set before onResume calls setupMap.
		zoomLevel = 15;

		// The marker has empty name, address and route texts and the inherited arrayPosition as
		// its index; its icon is chosen from the spot's category id.
		CustomMarker item = getSpotOverlayItem(spot.getLatitude(), spot.getLongitude(), "", "", "", arrayPosition, LocationUtil.getPoiDrawableID(spot.getId_category(),getActivity().getApplicationContext()));
		
		lstPois.add(item);
		centerPoiInMap();
		// The device-location widgets are hidden and replaced by the external-maps button.
		view.findViewById(R.id.ruta_detalle_mapa_location_pb).setVisibility(View.GONE);
		view.findViewById(R.id.ruta_detalle_mapa_location_msg).setVisibility(View.GONE);
		view.findViewById(R.id.ruta_detalle_mapa_location_btn).setVisibility(View.GONE);
		ImageButton gMaps = (ImageButton)view.findViewById(R.id.ruta_detalle_mapa_gmaps_btn);
		gMaps.setVisibility(View.VISIBLE);

		gMaps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three outcomes: with isWifiOn true the maps app opens at once; with neither
				// isWifiOn nor isOnline true an information dialog is shown; otherwise the user
				// confirms mobile data use before showGoogleMaps runs, and No only dismisses.
				if (!ConnectionUtils.isWifiOn(getActivity())) {
					if (!ConnectionUtils.isOnline(getActivity())) {
						
						AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
						dialog.setMessage(getString(R.string.noConnectionMessage)).setNeutralButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						}).create().show();
					} else {										
								AlertDialog.Builder dialogData = new AlertDialog.Builder(getActivity());
								dialogData.setMessage(getString(R.string.consumoTarifaDatosMessage)).setNeutralButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {	
										showGoogleMaps();
										
									}
								})
								.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
								
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										
									}
								}).create().show();
					}
				} else {
					showGoogleMaps();
				}
			}
		});

		view.findViewById(R.id.flecha_leyenda).setBackgroundResource(R.drawable.ic_flecha);
		LinearLayout btnShowLeyenda = (LinearLayout)view.findViewById(R.id.mapa_btn_rl);
		btnShowLeyenda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggle driven by mapa_text_ll's visibility: shown text is hidden (ending as
				// GONE), the arrow reset and the legend shrunk to wrap its content; hidden text is
				// shown, the arrow flipped up and the legend stretched to its parent's width.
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

		DistrictUtils.setNombreLeyendas(view, getActivity());

		((ActionBarActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		((ActionBarActivity)getActivity()).getSupportActionBar().setIcon(android.R.color.transparent);

		

		// The bounds from SingletonApp and a new LocationUtil are set up before the lookup; when
		// location is off an enable-GPS dialog appears instead, and a lookup already running is
		// not started twice.
		bcnNeightborhoodShape = new GeoShape(SingletonApp.NORTH, SingletonApp.SOUTH, SingletonApp.EAST, SingletonApp.WEST);
		locUtil = new LocationUtil(getActivity());

		if (LocationUtil.isGetLocationEnabled(getActivity())) {
			if (!isGettingLocation)	getLocation(getActivity(), view, false);
		} else {
			launchEnableGPSDialog();
		}

		return view;
	}
	

	private void showGoogleMaps() {
		// Builds a geo URI: latitude 41.38, longitude 2.17 and name "Plaça" give
		// "geo:0,0?q=41.38,2.17 (Plaça)"; a missing "name" argument is rendered as "null".
		String mUri = String.format("geo:0,0?q=%s,%s (%s)", String.valueOf(spot.getLatitude()).replace(",", "."), String.valueOf(spot.getLongitude()).replace(",", "."), getArguments().getString("name") );
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(mUri);
		intent.setData(uri);
		// Whichever installed activity handles geo URIs receives the intent.
		startActivity(intent);
	}
	
	private void showPoi() {
		// Adds every marker in lstPois to the current layers; it relies on onResume having fetched
		// the layer manager and rebuilt the base layers first.
		for(int i = 0; i < lstPois.size(); i++) {		
			layerManager.getLayers().add(lstPois.get(i));
		}
	}

	private void centerPoiInMap() {
		LatLong centre = new LatLong(spot.getLatitude(), spot.getLongitude());

		if (centre != null) mapView.getModel().mapViewPosition.setCenter(centre);
	}


}
