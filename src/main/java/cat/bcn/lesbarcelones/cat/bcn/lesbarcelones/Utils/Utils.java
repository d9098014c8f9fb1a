/*
 * Static helpers shared across screens: string values in the default SharedPreferences, the app
 * language and its numeric id, fragment back-stack handling, external-storage paths and asset
 * copying, and small view and action-bar adjustments. Several methods work on
 * SingletonApp.INSTANCE state, namely its fragment manager, spot list and language id, so that
 * state must be set before they run. configuraIdioma reads the locale preferences that
 * saveValueInSharedPreferences writes and stores the id that getLanguageId derives. Methods that
 * cast the activity to ActionBarActivity throw ClassCastException for any other activity.
 */
package cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cat.bcn.lesbarcelones.MapRouteFragment;
import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.R;
import cat.bcn.lesbarcelones.SingletonApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static void saveValueInSharedPreferences(Context mContext, String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static String getValueFromSharedPreferences(Context mContext, String key, String defValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPref.getString(key, defValue);
    }

    /**
     * Maps "en" to 1, "ca" to 2 and "es" to 3, ignoring case; any other code also gives 2, and a
     * null locale throws NullPointerException.
     */
    public static int getLanguageId(String locale){
        int defaultId = 2;
        if(locale.equalsIgnoreCase("en")){
            defaultId = 1;
        }
        if(locale.equalsIgnoreCase("ca")){
            defaultId = 2;
        }
        if(locale.equalsIgnoreCase("es")){
            defaultId = 3;
        }
        return defaultId;
    }

    public static boolean isEmptySharedPreferences(Context mContext) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // True only when no key of any type is stored, including SingletonPreferences' entries,
        // because both use the default preferences file.
        return sharedPref.getAll().size() == 0;
    }

    public static Integer getDrawableIdByName(String name, Context mContext) {
        // Resolves a drawable by resource name at runtime; getIdentifier returns 0 when no
        // drawable has that name.
        return mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
    }

    public static void hideKeyboard(Context mContext, EditText txtField) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtField.getWindowToken(), 0);
    }

    /**
     * This only hides: a view hidden here is not made visible again by a later call with a value,
     * so callers that reuse views must reset the visibility themselves.
     */
    public static void setupTextView(TextView textView, Context mContext, String value) {
        if (!StringUtils.isNullOrEmpty(value)) {
            textView.setText(value);
        } else {
            textView.setVisibility(View.GONE);
        }

    }

    /**
     * Builds <external storage>/lesbarcelones/multimedia_<code> for the SingletonApp.CA, ES and EN
     * ids; any other id returns an empty string.
     */
    public static String getMultimediaPahtByLanguage(int languajeId) {
        String mPath = "";
        switch (languajeId) {
            case SingletonApp.CA:
                mPath = String.format("%s/lesbarcelones/multimedia_%s", Environment.getExternalStorageDirectory(), "ca");
                break;
            case SingletonApp.ES:
                mPath = String.format("%s/lesbarcelones/multimedia_%s", Environment.getExternalStorageDirectory(), "es");
                break;
            case SingletonApp.EN:
                mPath = String.format("%s/lesbarcelones/multimedia_%s", Environment.getExternalStorageDirectory(), "en");
                break;
            default:
                break;
        }
        return mPath;
    }
    /**
     * Uses the given code as the folder suffix unchanged, e.g. "ca" gives
     * .../lesbarcelones/multimedia_ca.
     */
    public static String getMultimediaPahtByLanguage(String languajeId) {
        return String.format("%s/lesbarcelones/multimedia_%s", Environment.getExternalStorageDirectory(), languajeId);
    }

    public static void configuraIdioma(Context mContext) {
        String nextLocale = getValueFromSharedPreferences(mContext, "nextLocalePreference", null);
        String locale = getValueFromSharedPreferences(mContext, "localePreference", "ca");
        Configuration config = mContext.getResources().getConfiguration();
        // A pending nextLocalePreference wins over the stored localePreference; it is read but not
        // cleared here, so it keeps winning on later calls.
        if (nextLocale != null && !locale.equalsIgnoreCase(nextLocale)) {
            locale = nextLocale;
        }
        // Resources are updated only when the current configuration language differs, and only
        // then is the chosen code saved as localePreference; the language id in SingletonApp is
        // set either way.
        if (!config.locale.getLanguage().equalsIgnoreCase(locale)) {
            Locale myLocale = new Locale(locale);
            Locale.setDefault(myLocale);
            config.locale = myLocale;
            mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
            Utils.saveValueInSharedPreferences(mContext, "localePreference", locale);
        }
        SingletonApp.INSTANCE.setLocale(getLanguageId(locale));
    }

    public static String getDateFromTimeStamp(String timeStamp) {
        String dateText = "";
        // An empty string or "0" gives an empty string; other values are parsed as seconds since
        // the epoch, e.g. "60" becomes 60000 ms, and formatted in the default time zone. A null or
        // non-numeric value throws NumberFormatException.
        if (!"".equalsIgnoreCase(timeStamp) && !"0".equalsIgnoreCase(timeStamp)) {
            Date date = new Date(Long.valueOf(timeStamp) * 1000);
            SimpleDateFormat sdp = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            dateText = sdp.format(date);
        }
        return dateText;
    }

    /**
     * Pops the top entry at once, then, if any entries remain, pops the whole stack inclusively,
     * which leaves it empty.
     */
    public static void clearBackStat() {
        SingletonApp.INSTANCE.getfManager().popBackStackImmediate();
        if (SingletonApp.INSTANCE.getfManager().getBackStackEntryCount() > 0) {
            SingletonApp.INSTANCE.getfManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Returns the action bar to a white background with title, home and up shown and a transparent
     * icon, and turns off any custom view.
     */
    public static void restoreActionBar(FragmentActivity act) {
        ((ActionBarActivity) act).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(act.getResources().getColor(R.color.white)));
        ((ActionBarActivity) act).getSupportActionBar().setDisplayShowCustomEnabled(false);
        ((ActionBarActivity) act).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((ActionBarActivity) act).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((ActionBarActivity) act).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((ActionBarActivity) act).getSupportActionBar().setIcon(android.R.color.transparent);
    }

    /**
     * Strips one leading dot: ".nomedia" becomes "nomedia" and "..x" becomes ".x"; a null argument
     * throws NullPointerException.
     */
    public static String removeDotFromFileName(String str){
        String result;
        if(str.startsWith(".")){
            result = str.substring(1, str.length());
        }else {
            result = str;
        }
        return result;
    }

    /**
     * With no fragment tagged MapRouteFragment.TAG, replaces content_frame and records a
     * back-stack entry named TAG. Otherwise it removes the old fragment, pops one back-stack entry
     * if there is one, and commits a new replace with an unnamed entry.
     */
    public static void loadMapFragment(MapRouteFragment mapRouteFragment) {
        if (SingletonApp.INSTANCE.getfManager().findFragmentByTag(MapRouteFragment.TAG) == null) {
            SingletonApp.INSTANCE.getfManager().beginTransaction()
                    .replace(R.id.content_frame, mapRouteFragment, MapRouteFragment.TAG)
                    .addToBackStack(MapRouteFragment.TAG).commit();
        } else {
            SingletonApp.INSTANCE.getfManager().beginTransaction().remove(SingletonApp.INSTANCE.getfManager().findFragmentByTag(MapRouteFragment.TAG)).commit();
            if (SingletonApp.INSTANCE.getfManager().getBackStackEntryCount() > 0)
                SingletonApp.INSTANCE.getfManager().popBackStack();
            SingletonApp.INSTANCE.getfManager().beginTransaction()
                    .replace(R.id.content_frame, mapRouteFragment, MapRouteFragment.TAG)
                    .addToBackStack(null).commit();
        }
    }

    /**
     * Removes the fragment with the given tag and pops one back-stack entry; if no fragment has
     * that tag, nothing happens.
     */
    public static void removeMapFragment(String fragmentName) {
        Fragment frag = SingletonApp.INSTANCE.getfManager().findFragmentByTag(fragmentName);
        if (frag != null) {
            SingletonApp.INSTANCE.getfManager().beginTransaction().remove(frag).commit();
            if (SingletonApp.INSTANCE.getfManager().getBackStackEntryCount() > 0)
                SingletonApp.INSTANCE.getfManager().popBackStack();
        }
    }

    /**
     * position indexes getSpots(), the same list setSpotInfo reads, so both must agree on it;
     * "ver_favorito" is always false here.
     */
    public static Bundle setDataBundle(int position){
        Bundle bundle = new Bundle();
        spotLDO spot;
        spot = SingletonApp.INSTANCE.getSpots().get(position);
        bundle.putInt("position", position);
        bundle.putParcelable("spot_item", spot);
        bundle.putBoolean("ver_favorito", false);
        bundle.putString("title", spot.getName());
        bundle.putString("description", spot.getDescription());
        bundle.putString("title_route", spot.getTitleRoute());
        return bundle;
    }

    /**
     * Any existing bcn.map in <external storage>/lesbarcelones is deleted first, so the asset copy
     * runs on every call unless the deletion fails; the copy then proceeds in 1024-byte chunks.
     * Any exception is logged and not rethrown.
     */
    public static void copyMapIfNecessary(Context context) {
        AssetManager assetManager = context.getAssets();
        try {
            File folder = new File(String.format("%s/lesbarcelones", Environment.getExternalStorageDirectory()));
            if(!folder.exists()){
                folder.mkdir();
            }
            File fileMapDeleted = new File(Environment.getExternalStorageDirectory() + "/lesbarcelones/bcn.map");
            if(fileMapDeleted.exists()){
                fileMapDeleted.delete();
            }

            String fileName = "bcn.map";
            File fileMap = new File(Environment.getExternalStorageDirectory() + "/lesbarcelones/" + fileName);
            if (!fileMapDeleted.exists()) {
                try (InputStream in = assetManager.open(fileName);
                     FileOutputStream f = new FileOutputStream(fileMap)) {
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    while ((len1 = in.read(buffer)) > 0) {
                        f.write(buffer, 0, len1);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CopyFileFromAssetsToSD", e.getMessage());
        }
    }

    public static String loadJSONArrayFromAsset(Context context, String filename) throws IOException, JSONException {
        String json = null;
        try {

            InputStream is = context.getAssets().open(filename);

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

            // Returns only the "districtes" array, serialised back to text; a missing key or
            // malformed JSON throws JSONException to the caller, while an IOException is caught
            // and yields null.
            JSONObject obj = new JSONObject(json);
            String districtes = obj.getJSONArray("districtes").toString();
            Log.d("JSON", districtes);
            return districtes;

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

    }

        /**
         * Copies in 1024-byte chunks until read returns -1; any exception ends the copy without
         * being reported, and neither stream is closed here.
         */
        public static void CopyStream(InputStream is, OutputStream os)
        {
            final int buffer_size=1024;
            try
            {
                byte[] bytes=new byte[buffer_size];
                for(;;)
                {
                    int count=is.read(bytes, 0, buffer_size);
                    if(count==-1)
                        break;
                    os.write(bytes, 0, count);
                }
            }
            catch(Exception ex){}
        }

    /**
     * Starts with the up arrow. Each click toggles the legend between two states: wrap-content
     * height, visible, with the ic_flecha arrow; or zero height, invisible, with the up arrow. The
     * legend's layout params are cast to RelativeLayout.LayoutParams, so its parent must be a
     * RelativeLayout.
     */
    public static void setUpBotonLeyenda(final View view) {
        view.findViewById(R.id.flecha_leyenda).setBackgroundResource(R.drawable.ic_flecha_up);
        LinearLayout btnShowLeyenda = (LinearLayout) view.findViewById(R.id.mapa_btn_rl);
        btnShowLeyenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view.findViewById(R.id.mapa_text_ll).getVisibility() == View.INVISIBLE || view.findViewById(R.id.mapa_text_ll).getVisibility() == View.GONE) {
                    LinearLayout legend = (LinearLayout) view.findViewById(R.id.mapa_text_ll);
                    RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) legend.getLayoutParams();
                    par.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    par.width = ViewGroup.LayoutParams.FILL_PARENT;
                    par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    legend.setLayoutParams(par);
                    legend.setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) view.findViewById(R.id.flecha_leyenda);
                    imageView.setBackgroundResource(R.drawable.ic_flecha);
                } else {
                    LinearLayout legend = (LinearLayout) view.findViewById(R.id.mapa_text_ll);
                    RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) legend.getLayoutParams();
                    par.height = 0;
                    par.width = ViewGroup.LayoutParams.FILL_PARENT;
                    par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    legend.setLayoutParams(par);
                    legend.setVisibility(View.INVISIBLE);
                    ImageView imageView = (ImageView) view.findViewById(R.id.flecha_leyenda);
                    imageView.setBackgroundResource(R.drawable.ic_flecha_up);
                }
            }
        });
    }

    public static void setActionBarTitle(String title, Activity act){
        SpannableString s = new SpannableString(title);
        // Applies the bebas_neue_bold.ttf typeface to the whole title through TypefaceSpan.
        s.setSpan(new TypefaceSpan(act, "bebas_neue_bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((ActionBarActivity) act).getSupportActionBar().setTitle(s);
    }

    /**
     * If the package manager cannot find the package it throws NameNotFoundException, which is
     * turned into false.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
