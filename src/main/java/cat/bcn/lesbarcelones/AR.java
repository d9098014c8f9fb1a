/*
 * Shows the app's spots as points of interest in a BeyondAR camera view and opens a detail screen
 * when one is tapped. onCreate wires the fragment, the label adapter and four distance seek bars,
 * then fills the world at once if a last known location exists, or else starts a location lookup.
 * A lookup registers a BroadcastReceiver for the location broadcast action, asks LocationUtil for
 * a fix, and on the broadcast unregisters and loads the world. onPause, onStop and onDestroy
 * unregister the receiver, and onResume registers it again only while isGettingLocation is still
 * true. Taps on an object or on its label read a spot index from the object name and start
 * InfoDetailDialogFragment with that spot.
 */
package cat.bcn.lesbarcelones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.LocationUtil;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import com.beyondar.android.fragment.BeyondarFragmentSupport;
import com.beyondar.android.view.BeyondarViewAdapter;
import com.beyondar.android.view.OnClickBeyondarObjectListener;
import com.beyondar.android.world.BeyondarObject;
import com.beyondar.android.world.World;

import java.util.ArrayList;

public class AR extends FragmentActivity implements SeekBar.OnSeekBarChangeListener, OnClickBeyondarObjectListener {

    /**
     * Created in onCreate before any lookup can start, and stopped in onDestroy.
     */
    protected LocationUtil locUtil;
    /**
     * Replaced by each getLocation call; the lifecycle methods register and unregister whichever
     * instance is current.
     */
    protected BroadcastReceiver receiver;
    /**
     * Set from SingletonApp when the location broadcast arrives.
     */
    protected Location myLocation;
    /**
     * Mirrors the argument of the last setupLocalizationProcess call.
     */
    protected boolean isReceiverRegistered = false;
    /**
     * True from the start of a lookup until its broadcast arrives; onResume uses it to decide
     * whether to register the receiver again.
     */
    protected boolean isGettingLocation = false;
    /**
     * onActivityResult reacts only to this code, turning the GPS flag on and retrying the lookup.
     */
    public static final int REQUEST_CODE = 1001;
    /**
     * Shown while the receiver is registered through setupLocalizationProcess(true) and hidden
     * when it is unregistered.
     */
    protected ProgressBar pBar;
    protected TextView buscandoTv;
    /** Used to configure the Fragment */
    private SeekBar mSeekBarMax;
    /**
     * Each seek bar drives one fragment distance setting in onProgressChanged.
     */
    private SeekBar mSeekBarMin;
    private SeekBar mSeekBarArViewDst;
    private SeekBar mSeekBarZfar;

    private BeyondarFragmentSupport mBeyondarFragment;
    /**
     * Replaced with a freshly generated world on each loadPoisInWorld call.
     */
    private World mWorld;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locUtil = new LocationUtil(this);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simple_camera_with_distance_seekbars);

        // Retrieve our BeyondarFragment
        mBeyondarFragment = ((BeyondarFragmentSupport) getSupportFragmentManager().findFragmentById(R.id.beyondarFragment));

        // Listen for taps on the beyondarObjects
        mBeyondarFragment.setOnClickBeyondarObjectListener(this);

        // Build the adapter needed to handle the POIs
        CustomBeyondarViewAdapter customBeyondarViewAdapter = new CustomBeyondarViewAdapter(this);
        // The adapter is set before any world is loaded, so every label is built by
        // CustomBeyondarViewAdapter.
        mBeyondarFragment.setBeyondarViewAdapter(customBeyondarViewAdapter);

        // Must run after mBeyondarFragment is assigned, because the initial setProgress calls in
        // setUpAR fire onProgressChanged, which writes to the fragment.
        setUpAR();

        if (!isGettingLocation) {

            // With a cached fix the world loads right away; with null, getLocation waits for the
            // broadcast before loadPoisInWorld runs.
            SingletonApp.INSTANCE.setLocation(locUtil.getLastKnownLocation());
            if (SingletonApp.INSTANCE.getLocation() != null) {
                loadPoisInWorld();
            } else {
                getLocation();
            }
        }

        Log.d("Realidad A.", "TEST");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return later from Settings. We want to enter in getLocation;
        if (requestCode == REQUEST_CODE) {
            // Sets the GPS flag first so the check at the start of getLocation passes when
            // returning from settings.
            locUtil.setGPSActivated(true);
            getLocation();
        }
    }

    /**
     * Does nothing beyond a log line when neither GPS nor Wi-Fi is reported active, and
     * isGettingLocation keeps its value.
     */
    protected void getLocation() {

        if (locUtil.isGPSActivated() || locUtil.isWIFIActivated()) {
            isGettingLocation = true;

            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // The fix is read from SingletonApp, not from the intent extras.
                    isGettingLocation = false;
                    myLocation = SingletonApp.INSTANCE.getLocation();
                    // The receiver field stays non-null, but onResume registers it again only
                    // while a lookup runs.
                    setupLocalizationProcess(false);
                    loadPoisInWorld();
                }
            };
            // Registering before asking for a fix means a broadcast sent right after the request
            // still reaches this receiver.
            registerReceiver(receiver, new IntentFilter("com.multiactiva.lesbarcelones.GPS_LOCATION"));
            locUtil.getLocation(getApplicationContext());
        } else {
            Log.d("Realidad A.", "TEST_ERR");
        }
    }

    /**
     * Load the POIs into the world of the BeyondarFragment
     */
    private void loadPoisInWorld() {
        // Initiate the World object
        mWorld = CustomWorldHelper.generateObjects(this);
        // Set the new world to the BeyondarFragment
        mBeyondarFragment.setWorld(mWorld);
    }

    /**
     * Needs the content view set, since every view here comes from findViewById.
     */
    private void setUpAR(){
        pBar = (ProgressBar) findViewById(R.id.ar_location_pb);
        buscandoTv = (TextView) findViewById(R.id.ar_location_msg);

        mSeekBarMax = (SeekBar) findViewById(R.id.seekBarMax);
        mSeekBarMin = (SeekBar) findViewById(R.id.seekBarMin);
        mSeekBarArViewDst = (SeekBar) findViewById(R.id.seekBarArViewDistance);
        mSeekBarZfar = (SeekBar) findViewById(R.id.seekBarZFar);

        // Ranges: pull-closer and push-away 0 to 1000, render distance 0 to 20000, distance factor
        // 0 to 50000.
        mSeekBarMax.setMax(1000);
        mSeekBarMin.setMax(1000);
        mSeekBarArViewDst.setMax(20000);
        mSeekBarZfar.setMax(50000);

        mSeekBarMax.setOnSeekBarChangeListener(this);
        mSeekBarMin.setOnSeekBarChangeListener(this);
        mSeekBarArViewDst.setOnSeekBarChangeListener(this);
        mSeekBarZfar.setOnSeekBarChangeListener(this);

        // Each of these changes the bar from 0, so onProgressChanged runs with fromUser false:
        // push-away 70, render distance 20000, distance factor 50000. mSeekBarMax stays at 0, so
        // setPullCloserDistance is not called at start.
        mSeekBarMin.setProgress(70);
        mSeekBarArViewDst.setProgress(20000);
        mSeekBarZfar.setProgress(50000);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Bars are matched by identity, and the same path handles user drags and programmatic
        // setProgress calls.
        if (seekBar == mSeekBarMax) {
            mBeyondarFragment.setPullCloserDistance(progress);
        } else if (seekBar == mSeekBarMin) {
            mBeyondarFragment.setPushAwayDistance(progress);
        } else if (seekBar == mSeekBarArViewDst) {
            mBeyondarFragment.setMaxDistanceToRender(progress);
        } else if (seekBar == mSeekBarZfar) {
            mBeyondarFragment.setDistanceFactor(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // unused
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // unused
    }

    /*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
    @Override
    public void onDestroy() {

        // Runs Utils.configuraIdioma on the main activity held by SingletonApp before the activity
        // is torn down.
        Utils.configuraIdioma(SingletonApp.INSTANCE.getMainActivity());
        super.onDestroy();
        // onPause, onStop and onDestroy can each unregister the same receiver; the try/catch in
        // setupLocalizationProcess prints the exception from a second unregister instead of
        // throwing.
        if (receiver != null) {
            setupLocalizationProcess(false);
        }
        if (locUtil != null) {
            locUtil.stopLocation();
        }
    }

    /**
     * Unregistering here leaves isGettingLocation true, so an unfinished lookup is registered
     * again in onResume.
     */
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            setupLocalizationProcess(false);
        }
    }

    public void onStop() {
        super.onStop();
        Log.d("Realidad A.", "onStop");
        if (receiver != null) {
            setupLocalizationProcess(false);
        }
    }

    public void onResume() {
        super.onResume();
        if (receiver != null && isGettingLocation) {
            setupLocalizationProcess(true);
        }
    }

    /**
     * Both branches use the same action string as getLocation, so a receiver registered again here
     * gets the same broadcasts.
     */
    protected void setupLocalizationProcess(boolean registerReceiver) {
        if (registerReceiver) {
            registerReceiver(receiver, new IntentFilter("com.multiactiva.lesbarcelones.GPS_LOCATION"));
            pBar.setVisibility(View.VISIBLE);
            buscandoTv.setVisibility(View.VISIBLE);
        } else {
            try {
                // Android throws IllegalArgumentException for a receiver that is not registered;
                // it is printed and the views are still hidden.
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pBar.setVisibility(View.INVISIBLE);
            buscandoTv.setVisibility(View.INVISIBLE);
        }
        isReceiverRegistered = registerReceiver;
    }

    @Override
    public void onClickBeyondarObject(ArrayList<BeyondarObject> beyondarObjects) {
        // CustomWorldHelper names each object "index~name"; the index points into SingletonApp's
        // spots.
        int position = Integer.valueOf(beyondarObjects.get(0).getName().split("~")[0]);
        // The parsed index, for example 12 from a name "12~Title", selects the spot from
        // SingletonApp.getSpots(), the same list the label click uses.
        spotLDO spot = SingletonApp.INSTANCE.getSpots().get(position);

        mostrarDialog(spot, position);
    }

    /**
     * The spot goes in as a Parcelable under "spot_item" together with its index under "position".
     */
    private void mostrarDialog(spotLDO spot, int position){

        Intent intent = new Intent(this, InfoDetailDialogFragment.class);
        Bundle b = new Bundle();
        b.putParcelable("spot_item", spot);
        b.putInt("position", position);
        intent.putExtras(b);
        startActivity(intent);

    }

    /**
     * Builds a bundle with the spot's index, name and description, looked up in
     * SingletonApp.getSpots().
     */
    private Bundle setDataBundle(int arrayPosition) {
        Bundle bundle = new Bundle();
        spotLDO spot = SingletonApp.INSTANCE.getSpots().get(arrayPosition);
        bundle.putInt("position", arrayPosition);
        bundle.putString("title", spot.getName());
        bundle.putString("description", spot.getDescription());
        return bundle;
    }

    /**
     * Adapter that builds the label view shown for each POI.
     */
    private class CustomBeyondarViewAdapter extends BeyondarViewAdapter {

        /** Inflater used to get the layout for the views */
        LayoutInflater inflater;


        /**
         * Constructor where the layout inflater is initialized.
         *
         * @param context
         */
        public CustomBeyondarViewAdapter(Context context) {
            super(context);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.beyondar.android.view.BeyondarViewAdapter#getView(com.beyondar.android
		 * .world.BeyondarObject, android.view.View, android.view.ViewGroup)
		 */
        @Override
        public View getView(BeyondarObject beyondarObject, View view, ViewGroup parent) {
            // A recycled view is reused and only its text, tag and listener are rewritten.
            if (view == null) {
                view = inflater.inflate(R.layout.poi_layout, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.poi_ar_tv);
            // Object names have the form "position~title"
            String str[] = beyondarObject.getName().split("~");
            // A name without "~" gets empty text and tag 0, so tapping that label opens spot 0.
            if (str.length > 1) {
                textView.setText(str[1]);
                // The tag carries the spot index that the click listener below reads back.
                view.setTag(Integer.valueOf(str[0]));
            } else {
                textView.setText("");
                view.setTag(0);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    spotLDO spot = SingletonApp.INSTANCE.getSpots().get(pos);
                    mostrarDialog(spot, pos);
                }
            });

            // Sets the label position on every getView call, so the label moves with the object's
            // top-right screen corner.
            setPosition(beyondarObject.getScreenPositionTopRight());

            return view;
        }

    }

}
