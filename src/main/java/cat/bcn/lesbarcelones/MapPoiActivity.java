/*
 * Shows one point of interest on a map. On every fragment resume it sets the title from the
 * intent's "name" extra and replaces the container with a new MapPoiFragment that receives all the
 * extras.
 */
package cat.bcn.lesbarcelones;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

public class MapPoiActivity extends ActionBarActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_poi_activity);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// getExtras() returns null when the intent has no extras, so this activity must always be
		// started with them.
		Utils.setActionBarTitle(getIntent().getExtras().getString("name"), this);
		Fragment fPoiMap = new MapPoiFragment();
        fPoiMap.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.map_poi_container, fPoiMap).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Destruir el mapa.
		Utils.removeMapFragment("MapPoiFragment");
	}

	

}
