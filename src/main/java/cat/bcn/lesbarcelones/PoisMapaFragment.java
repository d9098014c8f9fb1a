/*
 * Shows spots as tappable icons on an osmdroid map that fetches no tiles over the network,
 * together with a user-location overlay and a collapsible legend. Most state, such as centre,
 * myOpenMapView, locUtil, isGettingLocation and showUserPosition, comes from BaseMapFragment.
 * onCreateView builds the map, limits scrolling to the NORTH/SOUTH/EAST/WEST box and adds the
 * location overlay. If the "firstTime" preference is unset or true, it runs
 * CopyAndUnzipMapToSDCARDAsyncTask, whose onMapCopied callback then calls loadPoisOnMap; otherwise
 * it calls loadPoisOnMap directly. A tapped icon opens a dialog, and that dialog's
 * onSearchInformation replaces this map with the spot detail.
 */
package cat.bcn.lesbarcelones;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cat.bcn.lesbarcelones.AsyncTasks.CopyAndUnzipMapToSDCARDAsyncTask;
import cat.bcn.lesbarcelones.Core.CustomApplication;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.ConnectionUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.DistrictUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.GeoShape;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.LocationUtil;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class PoisMapaFragment extends BaseMapFragment implements
		InfoPOIDialog.OnInfoFragmentInteraction, CopyAndUnzipMapToSDCARDAsyncTask.OnMapCopied {

	public static final String TAG = "RutaMapaActivity";

	/**
	 * Kept only while the first-run copy runs; this fragment is its OnMapCopied listener.
	 */
	private CopyAndUnzipMapToSDCARDAsyncTask copyMapTask;

	private View view;
	/**
	 * Icon overlay built in loadPoisOnMap from getOverlayItemFromData(0).
	 */
	private ItemizedOverlay<OverlayItem> mPoisOverlay;
	private ResourceProxy mResourceProxy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // A centre that is already set is kept. Only a missing one gets SingletonApp's default
	    // coordinates.
	    if( centre == null ) {
		    centre = new GeoPoint(SingletonApp.LATITUDE_DEFAULT, SingletonApp.LONGITUDE_DEFAULT);
	    }
	}
	
	/**
	 * The bundle is not read; the method only supplies the default centre when none is set.
	 */
	public void setUpMap(Bundle b) {
	    if (centre == null) {
		    centre = new GeoPoint(SingletonApp.LATITUDE_DEFAULT, SingletonApp.LONGITUDE_DEFAULT);
	    }
	}


	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// GeoShape takes the bounds in the order north, south, east, west.
		bcnNeightborhoodShape = new GeoShape(NORTH, SOUTH, EAST, WEST);
		locUtil = new LocationUtil(getActivity());

		Utils.restoreActionBar(getActivity());

		// The view is kept across calls. A reused view that still has a parent is detached from it
		// first, because a view that still has a parent cannot be added to a new one.
		if (view == null) {
			view = inflater.inflate(R.layout.distrito_detalle_mapa, container,
					false);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}


		pBar = (ProgressBar) view
				.findViewById(R.id.ruta_detalle_mapa_location_pb);
		buscandoTv = (TextView) view
				.findViewById(R.id.ruta_detalle_mapa_location_msg);
		btnGetLocation = (ImageButton) view
				.findViewById(R.id.ruta_detalle_mapa_location_btn);
		// The progress bar and message stay hidden until a location search starts.
		pBar.setVisibility(View.INVISIBLE);
		buscandoTv.setVisibility(View.INVISIBLE);

		// The legend starts collapsed, with the up arrow shown.
		view.findViewById(R.id.mapa_text_ll).setVisibility(View.GONE);
		view.findViewById(R.id.flecha_leyenda).setBackgroundResource(
				R.drawable.ic_flecha_up);
		LinearLayout btnShowLeyenda = (LinearLayout) view
				.findViewById(R.id.mapa_btn_rl);
		btnShowLeyenda.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// A visible legend is collapsed to GONE and gets the up arrow. An INVISIBLE or
				// GONE legend is shown and gets ic_flecha.
				if (view.findViewById(R.id.mapa_text_ll).getVisibility() != View.INVISIBLE
						&& view.findViewById(R.id.mapa_text_ll).getVisibility() != View.GONE) {
					view.findViewById(R.id.mapa_text_ll).setVisibility(
							View.INVISIBLE);
					view.findViewById(R.id.mapa_text_ll).setVisibility(
							View.GONE);
					view.findViewById(R.id.flecha_leyenda)
							.setBackgroundResource(R.drawable.ic_flecha_up);
				} else {
					view.findViewById(R.id.mapa_text_ll).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.flecha_leyenda)
							.setBackgroundResource(R.drawable.ic_flecha);
				}
			}
		});

		
		DistrictUtils.setNombreLeyendas(view, getActivity());
		// A new Mapa is built on every call, even when the inflated view is reused. loadPoisOnMap
		// swaps it into the container.
		myOpenMapView = new Mapa( getActivity(), null);
		drawOnePoi = false;
		btnGetLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Taps are ignored while a location search is running. locUtil is rebuilt to read
				// the current provider state, and the enable-GPS dialog opens only when GPS is off
				// and the device is offline.
				if (!isGettingLocation) {
					locUtil = new LocationUtil(getActivity());
					if (locUtil.isGPSActivated()
							|| ConnectionUtils.isOnline(getActivity())) {
						getLocation(getActivity(), view,true);
					} else {
						launchEnableGPSDialog();
					}
				}
			}
		});
		setHasOptionsMenu(true);
		
		mapaLayoutId = R.id.rutaMapa;
		// The layout params are anchored at centre and reused when the map is added to its
		// container.
		paramsMap = new MapView.LayoutParams(MapView.LayoutParams.MATCH_PARENT, MapView.LayoutParams.MATCH_PARENT, centre,
				1, 0, 0);
		
		myOpenMapView.setLayoutParams(paramsMap);
		// Tiles therefore come only from storage on the device.
		myOpenMapView.setUseDataConnection(false); // offline
		myOpenMapView.setTileSource(TileSourceFactory.MAPQUESTOSM);
		myOpenMapView.setMultiTouchControls(true);
		myOpenMapView.getController().setZoom(SingletonApp.INSTANCE.getZoomMapa());
		myOpenMapView.getController().setCenter(this.centre);

		// BoundingBoxE6 takes north, east, south, west, which is a different order from GeoShape
		// above.
		final BoundingBoxE6 bbox = new BoundingBoxE6(NORTH, EAST, SOUTH, WEST);
		myOpenMapView.setScrollableAreaLimit(bbox);

		final List<Overlay> overlays = myOpenMapView.getOverlays();

		myLocationOverlay = new MyLocationNewOverlay(getActivity(), myOpenMapView);

		// Pans to the user once the first location fix arrives.
		myLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				myOpenMapView.getController().animateTo(
						myLocationOverlay.getMyLocation());

			}
		});

		overlays.add(myLocationOverlay);

		SharedPreferences prefs = getActivity()
				.getSharedPreferences("INIT_PREFS", Context.MODE_PRIVATE);
		boolean firsTime = prefs.getBoolean("firstTime", true);
		// A missing "firstTime" preference counts as true, so a fresh install always runs the copy
		// task before the POIs are loaded.
		if( firsTime ){
			copyMapTask = new CopyAndUnzipMapToSDCARDAsyncTask(getActivity());
			copyMapTask.setOnMapCopied(this);
			copyMapTask.execute();
		}else {
			loadPoisOnMap();
		}
		
		return view;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_CODE is treated as the return from location settings. Both providers are
		// marked active before locating again.
		if (requestCode == REQUEST_CODE) {
			locUtil.setWIFIActivated(true);
			locUtil.setGPSActivated(true);
			getLocation(getActivity(), view,false);
		}
	}

	private void loadPoisOnMap() {
		// Starts a location search unless one is already running.
		if (!isGettingLocation) {
			getLocation(getActivity(), view, false);
		}

		ArrayList<OverlayItem> items = getOverlayItemFromData(0);

		mResourceProxy = new DefaultResourceProxyImpl(
				getActivity().getBaseContext());
		mPoisOverlay = new ItemizedIconOverlay<OverlayItem>(items,
				new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
					@Override
					public boolean onItemSingleTapUp(final int index,
							final OverlayItem item) {

						// Items with an empty title open no dialog, but the tap is still tracked
						// and consumed. The snippet is used both for the address lookup and as the
						// dialog's third argument.
						if( !"".equalsIgnoreCase(item.getTitle())) {
							showDialog(item.getTitle(),
									getAddressFromPoi(item.getSnippet()), item.getSnippet(),
									getActivity()
											.getSupportFragmentManager(), PoisMapaFragment.this);
						}
						((CustomApplication) getActivity().getApplication())
								.trackEvent("Què tinc a prop", item.getTitle());
						return true;
					}

					@Override
					public boolean onItemLongPress(final int index,
							final OverlayItem item) {
						// Long presses are not handled, so they pass on to the map.
						return false;
					}
				}, mResourceProxy);
		myOpenMapView.getOverlays().add(mPoisOverlay);
		myOpenMapView.invalidate();
		// Clearing the container first keeps a rebuilt map from being added next to an older one.
		FrameLayout mContainer = (FrameLayout) view.findViewById(mapaLayoutId);
		mContainer.removeAllViews();
		mContainer.addView(myOpenMapView, paramsMap);

	}

	@Override
	public void onMapCopied(boolean isCopied) {
		// The user may have left the screen while the map was copied.
		if (getActivity() != null) {
			loadPoisOnMap();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items from earlier menus before inflating list_map_menu.
		menu.clear();
		MenuInflater menuInflater = getActivity().getMenuInflater();
		menuInflater.inflate(R.menu.list_map_menu, menu);

		// Both items are hidden while the user's position is shown. Otherwise item 0 is enabled
		// with the list icon and item 1 is disabled with the map-on icon.
		if (isShowUserPosition()) {
			menu.getItem(1).setVisible(false);
			menu.getItem(0).setVisible(false);
		} else {
			menu.getItem(1).setEnabled(false);
			menu.getItem(0).setEnabled(true);
			menu.getItem(0).setIcon(R.drawable.ic_action_view_as_list);
			menu.getItem(1).setIcon(R.drawable.ic_action_map_on);
		}
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	public boolean isShowUserPosition() {
		return showUserPosition;
	}

	public void setShowUserPosition(boolean showUserPosition) {
		this.showUserPosition = showUserPosition;
	}

	@Override
	public void onSearchInformation(String tag) {
		PoiDetalleFragment fragment = new PoiDetalleFragment();
		// The tag must parse as an int, or parseInt throws NumberFormatException.
		fragment.setArguments(setDataBundle(Integer.parseInt(tag)));

		// Removes this map and pops one back-stack entry if there is any. It then shows the detail
		// on the back stack, so Back from the detail returns to whatever the pop exposed.
		SingletonApp.INSTANCE.getfManager().beginTransaction().remove(this).commit();
		if( SingletonApp.INSTANCE.getfManager().getBackStackEntryCount() > 0) {
			SingletonApp.INSTANCE.getfManager().popBackStack();
		}
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment, "PoiDetalle").addToBackStack("PoiDetalle")
				.commit();
	}
	
}
