package cat.bcn.lesbarcelones;

import android.annotation.SuppressLint;
import android.content.Context;

import cat.bcn.lesbarcelones.Model.spotLDO;

import com.beyondar.android.world.GeoObject;
import com.beyondar.android.world.World;

/**
 * This class creates the shared world with the spots as geo objects.
 */
@SuppressLint("SdCardPath")
public class CustomWorldHelper {
	

	public final static int LIST_TYPE_EXAMPLE_1 = 1;

	public static World sharedWorld;
	
	/**
	 * Generate the objects.
	 * 
	 * @return A shared world.
	 */
	public static World generateObjects(Context context) {
		// The previous world is cleared before the static reference is replaced.
		if (sharedWorld != null) {
			sharedWorld.clearWorld();
		}
		// First we create the world
		sharedWorld = new World(context);
		loadPoisOnWorld();


		return sharedWorld;
	}

	private static void loadPoisOnWorld(){
		/*
		 * Set the default image of the world.
		 */
		sharedWorld.setDefaultImage(R.drawable.trans);
		
		/*
		 * Set the user position on Earth.
		 */
		if(SingletonApp.INSTANCE.getLocation() != null) {
			sharedWorld.setGeoPosition(SingletonApp.INSTANCE.getLocation().getLatitude(), SingletonApp.INSTANCE.getLocation().getLongitude());
		}else{
			// Fixed fallback position used when SingletonApp holds no location.
			sharedWorld.setGeoPosition(41.398550, 2.173598);
		}
		
		/*
		 * Now we create the corresponding objects.
		 */
		for (int i=0;i < SingletonApp.INSTANCE.getSpots().size(); i++) {
			spotLDO spot = SingletonApp.INSTANCE.getSpots().get(i);
			GeoObject go = new GeoObject(i);
			go.setGeoPosition(spot.getLatitude(), spot.getLongitude());

			String name;
			// The name carries the spot index before a '~', for example "3~name", matching the
			// GeoObject id, so the index can be read back from the name.
			name = String.format("%s~%s", String.valueOf(i), spot.getName());
			go.setName(name);

			sharedWorld.addBeyondarObject(go);
		}

	}

}
