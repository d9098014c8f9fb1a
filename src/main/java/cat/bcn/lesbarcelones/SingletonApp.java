/*
 * Holds process-wide application state as a single enum constant: constants for file paths, URLs,
 * map bounds, preference keys and per-language category IDs, plus mutable references shared
 * between screens, such as the fragment manager, main activity, location, spot and favourite
 * lists, map centre and zoom, district lists and locale. Most members are plain getters and
 * setters over these fields. LocalDataManager, PoisMapaFragment and the map TileCache are created
 * lazily on first request and then reused. The font getters are the exception: they build a new
 * Typeface on every call.
 */
package cat.bcn.lesbarcelones;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.support.v4.app.FragmentManager;

import cat.bcn.lesbarcelones.Model.Distrito;
import cat.bcn.lesbarcelones.Model.spotLDO;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.cache.TileCache;

/**
 * A one-constant enum gives a single shared instance reached as SingletonApp.INSTANCE, created by
 * the class loader without any explicit locking.
 */
public enum SingletonApp {

	INSTANCE;

	public static final String FILE_BASE_PATH = "lesbarcelones";
	public static final String PREF_IMAGES_DOWNLOADED = "pref_images_downloaded";
	/**
	 * Both paths are relative strings built from FILE_BASE_PATH: "lesbarcelones/images" and
	 * "lesbarcelones/bcn.map".
	 */
	public static final String IMAGES_PATH = FILE_BASE_PATH + "/" + "images";
	public static final String URL_IMAGES_BASE = "http://media.example/";
	public static final String IMAGES_ZIP_URL = "http://www.content.example/labs/city/barcelones/images.zip";
	public static final String MAP_NAME = FILE_BASE_PATH + "/" + "bcn.map";
	// default map centre
	public static final double LATITUDE_DEFAULT = 41.386984;
	public static final double LONGITUDE_DEFAULT = 2.170052;

	// Barcelona bounding box
	public static final double NORTH = 41.458200;
	/**
	 * The box values keep NORTH above SOUTH (41.4582 > 41.3585) and EAST above WEST (2.2508 >
	 * 2.0871), so a point lies inside when its latitude is between SOUTH and NORTH and its
	 * longitude is between WEST and EAST.
	 */
	public static final double SOUTH = 41.358500;
	public static final double EAST = 2.250800;
	public static final double WEST = 2.087100;
	private boolean whatIsNearFromHere;
	private static ArrayList<Integer> resets;

	public static final int RADIO = 2000;
	private int zoomMapa;
	private LatLong centreMapa;
	private int posSpots;
	private ArrayList<spotLDO> lstSpots;
	private ArrayList<spotLDO> lstAllSpots;
	private ArrayList<spotLDO> lstFavoritos;
	public int tipoPoi;
	private int arrayPosition;

	private boolean getSpotFromFavs;

	public static final String ARRAY_POSITION = "position";

	/**
	 * District codes run from 1 to 10 with no gaps.
	 */
	public static final int CIUTAT_VELLA = 1;
	public static final int EIXAMPLE = 2;
	public static final int SANTS_MONTJUIC = 3;
	public static final int LES_CORTS = 4;
	public static final int SARRIA = 5;
	public static final int GRACIA = 6;
	public static final int HORTA = 7;
	public static final int NOU_BARRIS = 8;
	public static final int SANT_ANDREU = 9;
	public static final int SANT_MARTI = 10;

	/**
	 * Each category has three consecutive IDs in the order EN, CA, ES, for example 23/24/25 here
	 * and 42/43/44 for NEGOCIOS. The ES value is always EN plus two.
	 */
	public static final int PATRIMONIO_CULTURAL_EN = 23;
	public static final int PATRIMONIO_CULTURAL_ES = 25;
	public static final int PATRIMONIO_CULTURAL_CA = 24;

	public static final int NEGOCIOS_EN = 42;
	public static final int NEGOCIOS_ES = 44;
	public static final int NEGOCIOS_CA = 43;

	public static final int ESPACIOS_URBANOS_EN = 26;
	public static final int ESPACIOS_URBANOS_ES = 28;
	public static final int ESPACIOS_URBANOS_CA = 27;

	public static final int ESPACIOS_NATURALES_EN = 39;
	public static final int ESPACIOS_NATURALES_ES = 41;
	public static final int ESPACIOS_NATURALES_CA = 40;

	public static final int OCIO_EN = 36;
	public static final int OCIO_ES = 38;
	public static final int OCIO_CA = 37;

	public static final int DEPORTE_EN = 48;
	public static final int DEPORTE_ES = 50;
	public static final int DEPORTE_CA = 49;

	public static final int MUSEOS_EN = 45;
	public static final int MUSEOS_ES = 47;
	public static final int MUSEOS_CA = 46;

	public static final int ESTUDIO_INVESTIGACION_EN = 51;
	public static final int ESTUDIO_INVESTIGACION_ES = 53;
	public static final int ESTUDIO_INVESTIGACION_CA = 52;

	public static final int TRANSP_SINGULARES_EN = 57;
	public static final int TRANSP_SINGULARES_ES = 59;
	public static final int TRANSP_SINGULARES_CA = 58;

	public static final int COMPRAR_EN = 54;
	public static final int COMPRAR_ES = 56;
	public static final int COMPRAR_CA = 55;

	public static final String DRAW_ONE_POI = "draw_one_poi";
	public static final String SHOW_ACTION_BAR = "show_action_bar";
	public static final String CENTRE_LATITUD = "centre_latitud";
	public static final String CENTRE_LONGITUD = "centre_longitud";
	/**
	 * The stored key text is "show_banner" even though the constant is named HIDE_BANNER, so code
	 * that searches by the literal key must use that text.
	 */
	public static final String HIDE_BANNER = "show_banner";
	public static final String SHOW_NO_ESTAS_EN_BCN = "no_estas_en_bcn";
	public static final String SPOT_ITEM = "spot_item";
	public static final String SHOW_DEVICE_POSITION = "show_device_position";
	public static final String LAST_UPDATE = "last_update";
	
	public static final String TITLE_ROUTE = "title_route";
	
	public static final String JSON_LINK_APPS_GOOGLE_PLAY = "distritos_disponibles.json";

	/**
	 * These keys and codes have the same values as the ones in SettingsFragment, so both classes
	 * read and write the same preference entries.
	 */
	public static final String LOCALE_PREFERENCE = "localePreference";
	public static final String NEXT_LOCALE_PREFERENCE = "nextLocalePreference";
	public static final String CATALAN = "ca";
	public static final String SPANISH = "es";
	public static final String ENGLISH = "en";
	public static final int CA = 1;
	public static final int ES = 2;
	public static final int EN = 3;
	
	private FragmentManager fManager;
	private MainActivity mainActivity;
	private Location location;
	private PoisMapaFragment poisMapaFragment;
	private boolean primeraEjecucion;
	private TileCache tileCache;
	LocalDataManager localDataManager;
	List<Distrito> lstDistritos;
	private List<Distrito> lstAppDisponibles;
	Typeface fontBold;
	Typeface fontRegular;
	int locale;

	private static Integer ONE = 1;
	
	
	public FragmentManager getfManager() {
		return fManager;
	}

	public void setfManager(FragmentManager fManager) {
		this.fManager = fManager;
	}

	public boolean isWhatIsNearFromHere() {
		return whatIsNearFromHere;
	}

	public void setWhatIsNearFromHere(boolean whatIsNearFromHere) {
		this.whatIsNearFromHere = whatIsNearFromHere;
	}

	public int getPosSpots() {
		return posSpots;
	}

	public void setPosSpots(int posSpots) {
		this.posSpots = posSpots;
	}

	

	/**
	 * Loads the font from assets on every call and overwrites fontBold, so the field only holds
	 * the most recent result. SettingsFragment calls this several times while building one view.
	 */
	public Typeface getFontBold(Context context) {
		fontBold = Typeface.createFromAsset(context.getAssets(),
				"fonts/helvetica_neue_lts_td_bdcn.ttf");
		return fontBold;
	}

	/**
	 * Like getFontBold, this reloads the asset each time and keeps only the most recent Typeface
	 * in fontRegular.
	 */
	public Typeface getFontRegular(Context context){
				fontRegular = Typeface.createFromAsset(context.getAssets(),
						"fonts/helvetica_neue_ltstd_cn.ttf");
				return fontRegular;
	}

	public int getLocale() {
		return locale;
	}

	public void setLocale(int locale) {
		this.locale = locale;
	}

	public List<Distrito> getLstDistritos() {
		return lstDistritos;
	}

	public void setLstDistritos(List<Distrito> lstDistritos) {
		this.lstDistritos = lstDistritos;
	}



	public LocalDataManager getLocalDataManager(Context context) {
		// The manager is created only on the first call. That call also clears lstDistritos, and
		// the context passed on later calls is ignored.
		if (localDataManager == null) {
			localDataManager = new LocalDataManager(context);
			emptyData();
		}

		return localDataManager;
	}

	private void emptyData() {
		lstDistritos = null;
	}
	
	/**
	 * Opens the local store before querying, then replaces lstDistritos with the routes it
	 * returns.
	 */
	public void createRutaList(Context context){
		getLocalDataManager(context).open();
		lstDistritos = getLocalDataManager(context).getRoutes();
	}

	
	/**
	 * Returns the same field as getLstSpots.
	 */
	public ArrayList<spotLDO> getSpots() {
		return lstSpots;
	}


	/**
	 * Takes an untyped list and stores it as lstSpots, so the element type is not checked here;
	 * getSpots and getLstSpots return it as a list of spotLDO.
	 */
	public void setSpots(ArrayList objectes) {
		this.lstSpots = objectes;
	}


	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Static, so it lives outside the enum instance. It stays null until setRes is called.
	 */
	private static Resources res;

	public static Resources getRes() {
		return res;
	}

	public static void setRes(Resources res) {
		SingletonApp.res = res;
	}

	public void setPrimeraEjecucion(boolean primeraEjecucion) {
		this.primeraEjecucion = primeraEjecucion;
	}

	public boolean isPrimeraEjecucion() {
		return primeraEjecucion;
	}

	public LatLong getCentreMapa() {
		return centreMapa;
	}

	public void setCentreMapa(LatLong centreMapa) {
		this.centreMapa = centreMapa;
	}

	public ArrayList<spotLDO> getLstSpots() {
		return lstSpots;
	}


	public ArrayList<spotLDO> getLstFavoritos() {
		return lstFavoritos;
	}


	public void setLstFavoritos(ArrayList<spotLDO> lstFavoritos) {
		this.lstFavoritos = lstFavoritos;
	}


	public boolean isGetSpotFromFavs() {
		return getSpotFromFavs;
	}


	public void setGetSpotFromFavs(boolean getSpotFromFavs) {
		this.getSpotFromFavs = getSpotFromFavs;
	}


	/**
	 * Creates the fragment on first request and returns that same object afterwards, unless
	 * setPoisMapaFragment replaces it.
	 */
	public PoisMapaFragment getPoisMapaFragment() {
		if(poisMapaFragment == null){
			poisMapaFragment = new PoisMapaFragment();
		}
		return poisMapaFragment;
	}


	public void setPoisMapaFragment(PoisMapaFragment poisMapaFragment) {
		this.poisMapaFragment = poisMapaFragment;
	}


	public ArrayList<spotLDO> getLstAllSpots() {
		return lstAllSpots;
	}


	public void setLstAllSpots(ArrayList<spotLDO> lstAllSpots) {
		this.lstAllSpots = lstAllSpots;
	}


	public int getZoomMapa() {
		return zoomMapa;
	}


	public void setZoomMapa(int zoomMapa) {
		this.zoomMapa = zoomMapa;
	}


	// the tile cache is created once and reused
	public TileCache getTileCache(Context context, MapView mapView) {
		if(tileCache == null){
			// Sized from the given MapView's tile size and overdraw factor, with a ratio argument
			// of 1f. The view is read only on the first call; later calls return the cached
			// instance even when a different MapView is passed.
			tileCache = AndroidUtil.createTileCache(context, "mapcache",
				mapView.getModel().displayModel.getTileSize(), 1f,
				mapView.getModel().frameBufferModel.getOverdrawFactor());
		return this.tileCache;
		}else{
			return tileCache;
		}
	}


	/**
	 * Holds a direct reference to the activity for as long as this instance lives, until
	 * setMainActivity replaces it.
	 */
	public MainActivity getMainActivity() {
		return mainActivity;
	}


	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}


	public List<Distrito> getLstAppDisponibles() {
		return lstAppDisponibles;
	}


	public void setLstAppDisponibles(List<Distrito> lstAppDisponibles) {
		this.lstAppDisponibles = lstAppDisponibles;
	}


	/**
	 * Plain stored index. ARRAY_POSITION is a separate string key and is not tied to this field
	 * here.
	 */
	public int getArrayPosition() {
		return arrayPosition;
	}


	public void setArrayPosition(int arrayPosition) {
		this.arrayPosition = arrayPosition;
	}

	

}
