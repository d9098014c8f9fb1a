/*
 * Hosts the app's navigation drawer and swaps the screen fragments shown in content_frame. On a
 * fresh first run it refreshes the local database through UpdateAsyncTask: straight away on Wi-Fi,
 * or after a confirmation dialog on mobile data. Every outcome of that choice ends in onUpdateDb,
 * which opens the database, builds the route list and shows home. Drawer taps go through
 * selectItem, which sets flags and spot lists on the shared SingletonApp state before committing
 * fragments. Back presses are counted so that the last back-stack entry needs a second press
 * within two seconds to exit.
 */
package cat.bcn.lesbarcelones;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cat.bcn.lesbarcelones.AsyncTasks.UpdateAsyncTask;
import cat.bcn.lesbarcelones.AsyncTasks.UpdateAsyncTask.UpdateDbInterface;
import cat.bcn.lesbarcelones.Core.CustomApplication;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.ConnectionUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.DistrictUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.GeoShape;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.LocationUtil;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.PoiUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.SingletonPreferences;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.TypefaceSpan;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import org.mapsforge.core.model.LatLong;

/**
 * Main activity hosting the navigation drawer and its fragments.
 *
 */
public class MainActivity extends ActionBarActivity implements
		OnItemClickListener, UpdateDbInterface
{

	/**
	 * Sent with the location-settings intent from launchEnableGPSDialog; onActivityResult only
	 * passes the result on to super.
	 */
	public final static int GPS_REQUEST_CODE = 2002;

	/**
	 * Delay before the first-run drawer peek; peekDrawer multiplies it by 1000 to get
	 * milliseconds.
	 */
	private static final int PEEK_DRAWER_TIME_SECONDS = 1;

	// Drawer items index
	public static final int INICIO = 0;
	/**
	 * Each index is one more than the last, giving 0 to 6. onItemClick hands the ListView position
	 * straight to selectItem, so this order must match the order of R.array.drawerlistItems.
	 */
	public static final int BARCELONES = INICIO + 1;
	public static final int DISTRITOS = BARCELONES + 1;
	public static final int CERCA = DISTRITOS + 1;
	public static final int FAVORITOS = CERCA + 1;
	public static final int CONTACTO = FAVORITOS + 1;
	public static final int SETTINGS = CONTACTO + 1;

	/** Drawer items array */
	private String[] mListItems;

	/** Drawer main layout */
	private DrawerLayout mDrawerLayout;

	/** Drawer list view */
	private ListView mDrawerList;

	/**
	 * Links the drawer to the action bar home icon; it needs syncState in onPostCreate and
	 * configuration changes forwarded to stay in step.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	private CharSequence mDrawerTitle;

	private CharSequence mTitle;

	/**
	 * Shape which represents the Barcelona city neighborhood.
	 */
	GeoShape bcnNeightborhoodShape;

	/**
	 * Each read path calls open() before querying: the update callback, favourites and the nearby
	 * map.
	 */
	private LocalDataManager dataManager;

	// Back pressed 2x exit app.
	private boolean doubleBackToExitPressedOnce = false;

	/**
	 * Shared-preferences key; a null value means the drawer has never been peeked on this install.
	 */
	public static final String SHOW_MENU_FIRST_TIME = "show_menu_first_time";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// SingletonApp keeps this activity and its fragment manager; selectItem, showFragment,
		// showListado and onBackPressed reach the manager through getfManager.
		SingletonApp.INSTANCE.setMainActivity(this);

		dataManager = new LocalDataManager(this);
		SingletonPreferences.INSTANCE.startPreference(this);
		SingletonApp.INSTANCE.setfManager(getSupportFragmentManager());

		// The adapter's getCount and getItem read this array directly, because the adapter itself
		// is built with no items.
		mListItems = getResources().getStringArray(R.array.drawerlistItems);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		mTitle = mDrawerTitle = getTitle();

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(
				getApplicationContext(), R.layout.navigation_drawer_row);

		mDrawerList.setAdapter(adapter);

		mDrawerList.setOnItemClickListener(this);

		// Both callbacks invalidate the options menu, so the action bar items are rebuilt each
		// time the drawer opens or closes.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close)
		{

			public void onDrawerClosed(View view)
			{
				super.onDrawerClosed(view);
				supportInvalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
				supportInvalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Runs only on a fresh start. When the activity is recreated from saved state, no update
		// runs and no home fragment is pushed.
		if (savedInstanceState == null)
		{
			// First run on Wi-Fi starts the update without asking, with this activity as the
			// task's listener, and then clears the first-run flag.
			if (SingletonApp.INSTANCE.isPrimeraEjecucion()
					&& ConnectionUtils.isWifiOn(this))
			{
				lauchUpdateDbTask();
				SingletonApp.INSTANCE.setPrimeraEjecucion(false);
			} else if (SingletonApp.INSTANCE.isPrimeraEjecucion()
					&& ConnectionUtils.isOnline(this))
			{
				// The flag is cleared before the dialog, so declining the mobile-data update does
				// not ask again. Declining, or leaving the dialog with back, opens the local
				// database as it is and shows home.
				SingletonApp.INSTANCE.setPrimeraEjecucion(false);

				AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
				dBuilder
						.setTitle(getString(R.string.actualizacion))
						.setMessage(getString(R.string.consumoTarifaDatosMessage))
						.setPositiveButton(getString(R.string.aceptar),
								new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i)
									{
										// Home is not pushed here; the task was given this
										// activity as listener, whose callback is onUpdateDb.
										lauchUpdateDbTask();

									}
								})
						.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i)
									{
										dialogInterface.dismiss();
										onUpdateDb(false);

									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener()
								{

									@Override
									public void onCancel(DialogInterface dialogInterface)
									{
										onUpdateDb(false);
									}
								}).show();

			} else
			{
				// Not a first run, or no connection at all: the stored data is used as it is and
				// home is shown at once.
				dataManager.open();
				SingletonApp.INSTANCE.createRutaList(this);

				selectItem(INICIO);
			}
		}

		// Mostrara el menu lateral la primera vez que se ejecute.
		if (Utils.getValueFromSharedPreferences(this, SHOW_MENU_FIRST_TIME,
				null) == null)
		{
			// The key is written before the peek, so later launches find a non-null value and skip
			// it.
			Utils.saveValueInSharedPreferences(this, SHOW_MENU_FIRST_TIME,
					"true");
			peekDrawer();
		}

		// Runs on every creation, including recreation from saved state.
		SingletonApp.INSTANCE
				.setLstAppDisponibles(DistrictUtils.getAppsDisponibles(this));
	}

	/** Swaps fragments in the main content view */
	private void selectItem(int position)
	{

		Fragment fragment = null;
		String tag = "";
		String title = "";

		// Each case picks a fragment, the tag used for its back-stack entry and a title. INICIO
		// leaves the title empty, so the action bar title is not changed. The near-here and
		// favourites flags are read from SingletonApp by other screens.
		switch (position)
		{
		case INICIO:
			fragment = new HomeFragment();
			tag = "HomeFragment";
			SingletonApp.INSTANCE.setGetSpotFromFavs(false);
			SingletonApp.INSTANCE.setWhatIsNearFromHere(false);
			break;

		case BARCELONES:
			fragment = new LesDeuBarcelones();
			tag = "LesDeuBarcelones";
			title = getString(R.string.les_barcelones);
			SingletonApp.INSTANCE.setWhatIsNearFromHere(false);
			break;

		case DISTRITOS:
			fragment = new DistrictesFragment();
			tag = "DistrictesFragment";
			title = getString(R.string.distritos);
			SingletonApp.INSTANCE.setWhatIsNearFromHere(false);
			break;

		case CERCA:

			// getQueTincAprop also loads all spots and sets the map centre and zoom before the
			// fragment is created.
			fragment = getQueTincAprop();
			tag = "MapRouteFragment";
			title = getString(R.string.que_tinc_a_prop);
			SingletonApp.INSTANCE.setWhatIsNearFromHere(true);
			break;

		case FAVORITOS:
			SingletonApp.INSTANCE.setWhatIsNearFromHere(false);
			SingletonApp.INSTANCE.setGetSpotFromFavs(true);
			fragment = new FavoritosListadoFragment();
			Bundle b = new Bundle();
			b.putBoolean("show_banner", false);
			fragment.setArguments(b);
			tag = "FavoritosFragment";
			title = getString(R.string.favoritos);
			// Favourites are loaded into SingletonApp.setSpots before the list fragment is
			// committed.
			dataManager.open();
			SingletonApp.INSTANCE.setSpots(dataManager
					.getAllFavoritos(getString(R.string.favoritos)));
			break;

		case CONTACTO:
			fragment = new ContactoFragment();
			tag = "ContactoFragment";
			getSupportActionBar().setTitle(getString(R.string.contacto));
			title = getString(R.string.contacto);
			break;

		case SETTINGS:
			fragment = new SettingsFragment();
			tag = "Settings";
			getSupportActionBar().setTitle(getString(R.string.contacto));
			Bundle bundle = new Bundle();
			bundle.putBoolean("first_time", false);
			fragment.setArguments(bundle);
			getSupportActionBar().setTitle(getString(R.string.preferencias));
			title = getString(R.string.preferencias);
			break;

		}

		// Called before any new entry is pushed, and before the home check below.
		Utils.clearBackStat();

		// For any item other than home, a HomeFragment entry is committed first. Example: choosing
		// DISTRITOS adds two entries, Home and then DistrictesFragment, so back from the district
		// list returns to home.
		if (fragment != null && !tag.equalsIgnoreCase("HomeFragment"))
		{
			SingletonApp.INSTANCE.getfManager().beginTransaction()
					.replace(R.id.content_frame, new HomeFragment(), "HomeFragment")
					.addToBackStack("HomeFragment").commit();
		}

		if (fragment != null)
		{
			SingletonApp.INSTANCE.getfManager().beginTransaction()
					.replace(R.id.content_frame, fragment, tag)
					.addToBackStack(tag).commit();
		}
		// Only INICIO reaches this point with an empty title.
		if (!"".equalsIgnoreCase(title))
		{
			Utils.setActionBarTitle(title, this);
		}

		supportInvalidateOptionsMenu();
		// Marks the tapped row as checked and closes the drawer, whatever item was chosen.
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);

	}

	/**
	 * Prepares SingletonApp for the nearby map and returns the fragment without committing it.
	 * When a location is known, spots are sorted by distance and the far ones are dropped. The map
	 * centres on the device only when it lies inside the city's north/south/east/west box.
	 */
	public MapRouteFragment getQueTincAprop()
	{
		SingletonApp.INSTANCE.getPoisMapaFragment().setShowUserPosition(true);

		// Se cargan todas las rutas.
		dataManager.open();
		SingletonApp.INSTANCE.setSpots(dataManager.getAllSpots());

		// Ordeno la lista de sitios evitando elementos lejanos (no
		// correspondientes a bcn ciudad)
		if (SingletonApp.INSTANCE.getLocation() != null)
		{
			PoiUtils.sortArrayByDistance();
			PoiUtils.removeSpotsOutsideRadio();
		}

		// Creo una geoShape con el area de bcn ciudad.
		bcnNeightborhoodShape = new GeoShape(SingletonApp.NORTH, SingletonApp.SOUTH,
				SingletonApp.EAST, SingletonApp.WEST);

		// These zeros are never tested against the box, because the check below requires a
		// location first.
		double latitude = 0;
		double longitude = 0;

		if (SingletonApp.INSTANCE.getLocation() != null)
		{
			// Lat y long del dispositivo
			latitude = SingletonApp.INSTANCE.getLocation().getLatitude();
			longitude = SingletonApp.INSTANCE.getLocation().getLongitude();
		}

		// Example: a device location outside the box, or no location at all, takes the else branch
		// and uses the default centre.
		if (SingletonApp.INSTANCE.getLocation() != null
				&& bcnNeightborhoodShape.containsGeoPointInsideTheArea(
						latitude, longitude))
		{
			// El mapa se centra en la ubicacion del dispositivo.
			SingletonApp.INSTANCE.setCentreMapa(new LatLong(latitude, longitude));
		} else
		{
			// El mapa se centra en la posicion por defecto.
			SingletonApp.INSTANCE.setCentreMapa(new LatLong(SingletonApp.LATITUDE_DEFAULT,
					SingletonApp.LONGITUDE_DEFAULT));
		}

		SingletonApp.INSTANCE.setZoomMapa(DistrictUtils.ZOOM_DEFAULT);

		MapRouteFragment fMap = new MapRouteFragment();
		Bundle b = new Bundle();
		b.putBoolean("show_action_bar", false);
		b.putBoolean("show_device_position", true);
		fMap.setArguments(b);

		SpannableString s = new SpannableString(
				getString(R.string.que_tinc_a_prop));
		// The font span covers the whole title, from 0 to its length.
		s.setSpan(new TypefaceSpan(this, "helvetica_neue_lts_td_bdcn.ttf"), 0,
				s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The action bar is restored before the styled title is set on it.
		Utils.restoreActionBar(this);
		getSupportActionBar().setTitle(s);

		((CustomApplication) this.getApplication()).trackEvent("Menú",
				"A prop");

		return fMap;

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}
		// Handle your other action bar items...
		switch (item.getItemId())
		{

		case R.id.action_list:
			showListado();
			return true;

		case R.id.action_map:
			showFragment();
			return true;

		case R.id.action_ar:

			LocationUtil locUtil = new LocationUtil(this);
			// AR starts if either GPS or Wi-Fi location is on; otherwise the user is offered the
			// location settings first.
			if (locUtil.isGPSActivated() || locUtil.isWIFIActivated())
			{
				launchAR();
			} else
			{
				launchEnableGPSDialog();
			}

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * isOk is not read: success, failure, a declined update and a cancelled dialog all open the
	 * database, build the route list and show home.
	 */
	@Override
	public void onUpdateDb(boolean isOk)
	{
		dataManager.open();
		SingletonApp.INSTANCE.createRutaList(this);
		selectItem(INICIO);
	}

	/**
	 * Built with no backing list, so getCount and getItem are overridden to read mListItems.
	 */
	private class NavigationDrawerAdapter extends ArrayAdapter<String>
	{

		public NavigationDrawerAdapter(Context context, int resource)
		{
			super(context, resource);
		}

		@Override
		public int getCount()
		{
			return mListItems.length;
		}

		@Override
		public String getItem(int position)
		{
			return mListItems[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			View view = convertView;
			Holder vHolder = null;

			// A row is inflated and its holder attached only when no recycled view is given; both
			// paths then read the holder from the tag.
			if (view == null)
			{

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.navigation_drawer_row, null);
				vHolder = new Holder();

				vHolder.itemTv = (TextView) view
						.findViewById(R.id.navigationDrawerItemTv);
				vHolder.itemTv.setTypeface(SingletonApp.INSTANCE
						.getFontRegular(getContext()));
				view.setTag(vHolder);
			}

			vHolder = (Holder) view.getTag();

			vHolder.itemTv.setText(mListItems[position]);

			return view;
		}

		private class Holder
		{
			TextView itemTv;
		}

	}

	private void launchAR()
	{
		Intent intent = new Intent(getApplicationContext(), AR.class);
		startActivity(intent);
	}

	/**
	 * The dialog cannot be dismissed with back. OK opens the system location settings, and Cancel
	 * starts AR anyway.
	 */
	private void launchEnableGPSDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = getString(R.string.map_enable_gps);

		builder.setCancelable(false);

		builder.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface d, int id)
					{
						d.dismiss();
						startActivityForResult(new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
								GPS_REQUEST_CODE);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface d, int id)
					{
						d.dismiss();
						launchAR();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The map is added with an unnamed back-stack entry only when no fragment is tagged
	 * "MapRouteFragment"; otherwise Utils.loadMapFragment receives the new instance.
	 */
	public void showFragment()
	{

		MapRouteFragment fMap = new MapRouteFragment();
		Bundle b = new Bundle();
		b.putBoolean("show_action_bar", true);
		fMap.setArguments(b);

		// Si el fragment no esta agregado lo agrego, sino hago el reload.
		if (SingletonApp.INSTANCE.getfManager()
				.findFragmentByTag("MapRouteFragment") == null)
		{
			SingletonApp.INSTANCE.getfManager().beginTransaction()
					.replace(R.id.content_frame, fMap, "MapRouteFragment")
					.addToBackStack(null).commit();
		} else
		{
			Utils.loadMapFragment(fMap);

		}

	}

	/** Shows the list of spots (PoiList fragment). */
	private void showListado()
	{

		// Receives the current spot position from SingletonApp; the map fragment is removed before
		// the list replaces it.
		Fragment fListado = new PoisListadoFragment();
		Bundle data = new Bundle();

		data.putInt("position", SingletonApp.INSTANCE.getPosSpots());
		fListado.setArguments(data);

		Utils.removeMapFragment("MapRouteFragment");

		SingletonApp.INSTANCE.getfManager().beginTransaction()
				.replace(R.id.content_frame, fListado, "DistritosListadoFragment")
				.addToBackStack("DistritosListadoFragment").commit();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{

		selectItem(position);
	}

	/**
	 * setDisplayOptions with only DISPLAY_SHOW_CUSTOM sets every other display flag off, so the
	 * custom view's own toggle button takes over opening the drawer.
	 */
	public View setActionbar()
	{
		ActionBar.LayoutParams layout_params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View custom_view = inflator.inflate(R.layout.custom_actionbar, null);

		getSupportActionBar().setCustomView(custom_view, layout_params);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		RelativeLayout toggleBtn = (RelativeLayout) custom_view
				.findViewById(R.id.custom_actionbar_toggle_btn);

		toggleBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				openCloseDrawer();
			}
		});

		return custom_view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Controlling the "back pressed" behaviour of the app.
	 */
	@Override
	public void onBackPressed()
	{

		// Example: with one entry left, the first press sets the flag and shows a toast. A second
		// press within 2000 ms finishes the activity; after that time the posted runnable clears
		// the flag.
		if (SingletonApp.INSTANCE.getfManager().getBackStackEntryCount() == 1)
		{

			if (doubleBackToExitPressedOnce)
			{
				finish();
			} else
			{
				doubleBackToExitPressedOnce = true;
				Toast.makeText(this, getString(R.string.backPressExitMessage),
						Toast.LENGTH_SHORT).show();

				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						doubleBackToExitPressedOnce = false;

					}
				}, 2000);
			}
		} else
		{
			super.onBackPressed();
		}

	}

	public void openCloseDrawer()
	{
		if (mDrawerLayout.isDrawerOpen(mDrawerList))
		{
			mDrawerLayout.closeDrawer(mDrawerList);
		} else
		{
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}

	/**
	 * Opens the drawer one second after creation, as a hint on first run.
	 */
	private void peekDrawer()
	{
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				mDrawerLayout.openDrawer(Gravity.LEFT);

			}
		}, PEEK_DRAWER_TIME_SECONDS * 1000);
	}

	/**
	 * The task gets this activity as listener, so its result is handled by onUpdateDb.
	 */
	private void lauchUpdateDbTask()
	{
		UpdateAsyncTask cTask = new UpdateAsyncTask(this);
		cTask.setmListener(this);
		cTask.execute();
	}

	public void goToDistrict(View v) {
		
		DistritoDetalleFragment fDistrito = new DistritoDetalleFragment();
		// The view's tag must be a numeric String holding the one-based district number; tag "3"
		// gives index 2. Integer.valueOf throws NumberFormatException on other text, and the cast
		// fails if the tag is not a String.
		int pos = Integer.valueOf((String) v.getTag()) - 1;
		SingletonApp.INSTANCE.setArrayPosition(pos);
		Bundle b = new Bundle();
		b.putInt("position",
				pos);

		// Centramos el punto por el distrito
		SingletonApp.INSTANCE
				.setCentreMapa(DistrictUtils.getCentreDistritoMapa(pos));

		fDistrito.setArguments(b);

		SingletonApp.INSTANCE.setGetSpotFromFavs(false);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fDistrito, "DistritoDetalleFragment")
				.addToBackStack("DistritoDetalleFragment").commit();
	
	}
	
}
