/*
 * Hosts a PoiDetalleFragment that receives the intent extras unchanged. The action-bar title comes
 * from the "title_route" extra, or is a fixed placeholder when that extra is absent.
 */
package cat.bcn.lesbarcelones;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

public class RutaDetallePoiActivity extends ActionBarActivity {

	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_poi_activity);

		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("title_route")) {
			getSupportActionBar().setTitle(getIntent().getExtras().getString("title_route"));
		}else {
			getSupportActionBar().setTitle("TODO");
		}
		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores it and adding it again would show it twice.
		if (savedInstanceState == null) {
			fragment = new PoiDetalleFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.map_poi_container, fragment).commit();
		}
	}
}
