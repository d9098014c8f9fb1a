/*
 * Hosts SettingsFragment in the map_poi_activity layout and treats both ways out, the up button
 * and back, as the end of the settings step.
 */
package cat.bcn.lesbarcelones;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

/**
 * First-run settings: hosts SettingsFragment with the "first_time" flag of its intent. Leaving it
 * applies the chosen language and goes on to MainActivity.
 */
public class SettingsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_poi_activity);
		// Only on a first creation: after a configuration change the fragment manager restores the
		// existing fragment, and adding another one would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = new SettingsFragment();
			Bundle b = new Bundle();
			// Defaults to false when the intent carries no FIRS_TIME extra.
			b.putBoolean("first_time", getIntent().getBooleanExtra(SplashActivity.FIRS_TIME, false));
			fragment.setArguments(b);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.map_poi_container, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The language is applied before MainActivity starts so that it is built in the chosen
		// locale; finish keeps settings off the back stack.
		Utils.configuraIdioma(this);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
