/*
 * Builds the clickable district list, maps district numbers to map centres, zoom levels and
 * drawables, fills the map legend labels, and opens the app or web page tied to each district.
 * loadDistrictList inflates one row per entry of the districts string array and tags each row with
 * its 0-based position. On click, a row stores that position and the district centre in
 * SingletonApp, then swaps in DistritoDetalleFragment. getCentreDistritoMapa converts the position
 * to a district number and sets the shared map zoom as a side effect. getAppsDisponibles reads the
 * available districts from a JSON asset, and launchDistrictApp sends each one to its installed
 * app, the Play Store or Foursquare.
 */
package cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.bcn.lesbarcelones.Core.CustomApplication;
import cat.bcn.lesbarcelones.DistritoDetalleFragment;
import cat.bcn.lesbarcelones.Model.Distrito;
import cat.bcn.lesbarcelones.R;
import cat.bcn.lesbarcelones.SingletonApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mapsforge.core.model.LatLong;

/**
 * Utils to manage distrits
 */
public class DistrictUtils {


    /**
     * Each district has a fixed centre and zoom pair, read only by getCentreDistritoMapa; changing
     * a pair moves where the detail map opens and how close it starts.
     */
    public static final LatLong GEO_CIUTAT_VELLA = new LatLong(41.381565, 2.178442);
    public static final int ZOOM_CIUTAT_VELLA = 14;
    //District 2: Eixample
    public static final LatLong GEO_EIXAMPLE = new LatLong(41.378394, 2.172836);
    public static final int ZOOM_EIXAMPLE = 13;

    //District 3: Sants- Montjuic
    public static final LatLong GEO_SANTS_MONJUIC = new LatLong(41.369270, 2.151915);
    public static final int ZOOM_SANTS_MONJUIC = 14;


    //District 4: Les Corts
    public static final LatLong GEO_LES_CORTS = new LatLong(41.390353, 2.118378);
    public static final int ZOOM_LES_CORTS = 13;

    //District 5: Sarria
    public static final LatLong GEO_SARRIA = new LatLong(41.410965, 2.121142);
    public static final int ZOOM_SARRIA = 14;

    //District 6: Gracia
    public static final LatLong GEO_GRACIA = new LatLong(41.408684, 2.160068);
    public static final int ZOOM_GRACIA = 14;

    //District 7: Horta-Ginarda
    public static final LatLong GEO_HORTA = new LatLong(41.410212, 2.140600);
    public static final int ZOOM_HORTA = 12;

    //District 8: Nou Barris
    public static final LatLong GEO_NOU_BARRIS = new LatLong(41.418414, 2.136245);
    public static final int ZOOM_NOU_BARRIS = 13;


    //District 9: Sant Andreu
    public static final LatLong GEO_SANT_ANDREU = new LatLong(41.430107, 2.188758);
    public static final int ZOOM_SANT_ANDREU = 14;


    //District 10: Sant Martí
    public static final LatLong GEO_SANT_MARTI = new LatLong(41.399002, 2.205091);
    public static final int ZOOM_SANT_MARTI = 13;

    //Zoom encuadre mapa por defecto
    public static final int ZOOM_DEFAULT = 14;

    /**
     * Appends one row per district name to llDistritos without clearing it first, so calling it
     * twice duplicates the rows.
     */
    public static void loadDistrictList(final FragmentActivity context, LinearLayout llDistritos) {

        final String[] distritos = context.getResources().getStringArray(R.array.distritos_array);

        LayoutInflater inflater = context.getLayoutInflater();
        View v;
        int i = 0;
        boolean rowGris = false;
        for (i = 0; i < distritos.length; i++) {
            v = inflater.inflate(R.layout.distritos_row, null);
            // The tag carries the 0-based position into the click listener, which reads it back
            // from the clicked view rather than capturing the loop variable.
            v.setTag(i);

            if (!rowGris) {
                rowGris = true;
            } else {
                rowGris = false;

            }

            ImageView iv = (ImageView) v.findViewById(R.id.distritos_row_iv);
            TextView tv = (TextView) v.findViewById(R.id.distritos_row_tv);
            // Row images are looked up by name: position 0 uses drawable distrito1 and position 9
            // uses distrito10. getIdentifier returns 0 when no such drawable exists, which leaves
            // the row with no background.
            String imageDistrito = "distrito" + (i + 1);
            tv.setText(distritos[i]);
            tv.setTypeface(SingletonApp.INSTANCE.getFontBold(context));
            int resImageDistrito = context.getResources().getIdentifier(imageDistrito, "drawable", context.getPackageName());
            iv.setBackgroundResource(resImageDistrito);


            // The handler stores the position, logs the analytics event and computes the centre,
            // which also sets the zoom. It then replaces content_frame and pushes the transaction
            // onto the back stack, so Back returns to this list.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new DistritoDetalleFragment();


                    int pos = (int) v.getTag();
                    SingletonApp.INSTANCE.setArrayPosition(pos);
                    ((CustomApplication) context.getApplication()).trackEvent("Llistat Districte", distritos[pos]);
                    Bundle b = new Bundle();
                    b.putInt("position", pos);

                    SingletonApp.INSTANCE.setCentreMapa(getCentreDistritoMapa(pos));

                    fragment.setArguments(b);

                    // Clears the favourites flag in SingletonApp before the detail fragment is
                    // shown.
                    SingletonApp.INSTANCE.setGetSpotFromFavs(false);
                    context.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fragment, "DistritoDetalleFragment")
                            .addToBackStack("DistritoDetalleFragment")
                            .commit();
                }

            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Rows fill the width, wrap their height and keep a 1 px bottom margin.
            params.setMargins(0, 0, 0, 1);
            v.setLayoutParams(params);

            llDistritos.addView(v);
        }

    }

    /**
     *  Fija el zoom del mapa y devuelve el centro del distrito
     *
     * @param i  posicion del distrito en el array
     * @return centro del distrito, o null si la posicion no corresponde a ninguno
     */

    public static LatLong getCentreDistritoMapa(int i)
    {

        // Returns the district's centre and, as a side effect, writes its zoom to SingletonApp.
        // The position is shifted by one first (0 becomes 1) and then matched against the
        // SingletonApp district constants.
        LatLong ll= null;
        i = i+1; //ARRAYLIST si empiezan por 0. pero esto lo empiezo a contar por el primero
        switch (i) {
            case SingletonApp.CIUTAT_VELLA:
                SingletonApp.INSTANCE.setZoomMapa(ZOOM_CIUTAT_VELLA);
                ll = GEO_CIUTAT_VELLA;
                break;
            case SingletonApp.EIXAMPLE:
                ll =GEO_EIXAMPLE ;
                SingletonApp.INSTANCE.setZoomMapa(ZOOM_EIXAMPLE);
                break;
            case SingletonApp.SANTS_MONTJUIC:
                ll = GEO_SANTS_MONJUIC;
                SingletonApp.INSTANCE.setZoomMapa(ZOOM_SANTS_MONJUIC);
                break;
            case SingletonApp.LES_CORTS:
                ll = GEO_LES_CORTS;
                SingletonApp.INSTANCE.setZoomMapa(ZOOM_LES_CORTS);
                break;
            case SingletonApp.SARRIA:
                ll = GEO_SARRIA;
                SingletonApp.INSTANCE.setZoomMapa(ZOOM_SARRIA);
                break;
            case SingletonApp.GRACIA:
                ll = GEO_GRACIA;
                SingletonApp.INSTANCE.setZoomMapa(ZOOM_GRACIA);
                break;
            case SingletonApp.HORTA:
                ll = GEO_HORTA;
                SingletonApp.INSTANCE.setZoomMapa(ZOOM_HORTA);
                break;
            case SingletonApp.NOU_BARRIS:
                ll = GEO_NOU_BARRIS;
                SingletonApp.INSTANCE.setZoomMapa(ZOOM_NOU_BARRIS);
                break;
            case SingletonApp.SANT_ANDREU:
                ll = GEO_SANT_ANDREU;
                SingletonApp.INSTANCE.setZoomMapa(ZOOM_SANT_ANDREU);
                break;
            case SingletonApp.SANT_MARTI:
                ll = GEO_SANT_MARTI;
                SingletonApp.INSTANCE.setZoomMapa(ZOOM_SANT_MARTI);
                break;

            // Any number that matches no district returns null and leaves the previously set zoom
            // unchanged, so callers must handle a null centre.
            default:

                new LatLong(SingletonApp.LATITUDE_DEFAULT, SingletonApp.LONGITUDE_DEFAULT);
                ll = null;
                break;
        }
        return ll;
    }


    /**
     * Asigna los nombres de las diferentes leyendas del panel al mapa de la aplicación
     *
     */

    public static void setNombreLeyendas(View v,Context context){
        ((TextView)v.findViewById(R.id.mapa_text_tv)).setText(context.getResources().getString(R.string.leyenda));
        ((TextView)v.findViewById(R.id.mapa_text_tv)).setTypeface(SingletonApp.INSTANCE.getFontBold(context));
        ((TextView)v.findViewById(R.id.leyenda_espacios_urbanos)).setText(context.getResources().getString(R.string.espacios_urbanos));
        ((TextView)v.findViewById(R.id.leyenda_compras)).setText(context.getResources().getString(R.string.compras));
        ((TextView)v.findViewById(R.id.leyenda_patrimonio)).setText(context.getResources().getString(R.string.patrimonio_cultural));
        ((TextView)v.findViewById(R.id.leyenda_negocios)).setText(context.getResources().getString(R.string.negocios));
        ((TextView)v.findViewById(R.id.leyenda_museos)).setText(context.getResources().getString(R.string.museos));
        ((TextView)v.findViewById(R.id.leyenda_estudio)).setText(context.getResources().getString(R.string.estudio));
        ((TextView)v.findViewById(R.id.leyenda_ocio)).setText(context.getResources().getString(R.string.ocio));
        ((TextView)v.findViewById(R.id.leyenda_transportes)).setText(context.getResources().getString(R.string.trasportes));
        ((TextView)v.findViewById(R.id.leyenda_espacios_naturales)).setText(context.getResources().getString(R.string.espacios_naturales));
        ((TextView)v.findViewById(R.id.leyenda_deporte)).setText(context.getResources().getString(R.string.deporte));


    }
    /**
     * @return drawable del distrito, o el placeholder si no existe
     */

    public static int getDistritoDrawable(int distrito) {

        // Unlike getCentreDistritoMapa, this switches on the district constant itself with no
        // shift, so callers pass the value the constants hold rather than a 0-based list position.
        int drawable = 0;
        switch (distrito) {

            case SingletonApp.CIUTAT_VELLA:
                drawable = R.drawable.distrito1;
                break;
            case SingletonApp.EIXAMPLE:
                drawable = R.drawable.distrito2;
                break;
            case SingletonApp.SANTS_MONTJUIC:
                drawable = R.drawable.distrito3;
                break;
            case SingletonApp.LES_CORTS:
                drawable = R.drawable.distrito4;
                break;
            case SingletonApp.SARRIA:
                drawable = R.drawable.distrito5;
                break;
            case SingletonApp.GRACIA:
                drawable = R.drawable.distrito6;
                break;
            case SingletonApp.HORTA:
                drawable = R.drawable.distrito7;
                break;
            case SingletonApp.NOU_BARRIS:
                drawable = R.drawable.distrito8;
                break;
            case SingletonApp.SANT_ANDREU:
                drawable = R.drawable.distrito9;
                break;
            case SingletonApp.SANT_MARTI:
                drawable = R.drawable.distrito10;
                break;
            // Unknown numbers fall back to the placeholder background, so the result is never 0.
            default:
                drawable = R.drawable.placeholder_fondo;

                break;

        }

        return drawable;
    }


    /**
     * Get the actual apps from json configuration
     *
     * @param context
     * @return list of available districts, or null on error
     */
    public static List<Distrito> getAppsDisponibles(Context context) {
        // An empty JSON array yields an empty list, while any read or parse failure yields null
        // rather than a partial list.
        List<Distrito> lst = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(Utils.loadJSONArrayFromAsset(context,"distritos_disponibles.json"));
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.getJSONObject(i);
                Distrito distrito = new Distrito();
                // getString throws JSONException when a key is missing, so one incomplete entry
                // makes the whole result null.
                distrito.setTitle(jObj.getString("nom"));
                distrito.setUrlAndroid(jObj.getString("url_android"));
                distrito.setUrlFoursquare(jObj.getString("url_foursquare"));
                lst.add(distrito);
            }
        } catch (IOException e) {
            e.printStackTrace();
            lst = null;
        } catch (JSONException e) {
            e.printStackTrace();
            lst = null;
        }
        return lst;
    }

    /**
     * Open the Google Play app with the application ID.
     *
     * @param context          Any context.
     * @param appPackageName   The name of the application ID to redirect.
     */
    public static void launchGooglePlay(Context context, String appPackageName){
        try {
            // The market scheme opens the store app. When no activity handles it, the web store
            // page for the same id is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Opens the district's app when it is installed, else its Google Play page; a district with no
     * Android package opens its Foursquare page.
     */
    public static void launchDistrictApp(Context context, Distrito distrito) {
        // Only an exact empty string selects the Foursquare branch; a null Android id is not equal
        // to "" and takes the package branch.
        if (!"".equalsIgnoreCase(distrito.getUrlAndroid())) {
            // If the district app is installed it is launched; otherwise its Play Store page
            // opens.
            if (!Utils.isPackageInstalled(distrito.getUrlAndroid(), context)) {
                launchGooglePlay(context, distrito.getUrlAndroid());
            } else {
                lauchApp(context, distrito.getUrlAndroid());
            }
        } else {
            // The Foursquare value is parsed as a URI and handed to whatever activity handles
            // ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(distrito.getUrlFoursquare()));
            context.startActivity(intent);
        }
    }

    /**
     * When the package has no launch intent, the thrown NameNotFoundException is caught and
     * nothing happens.
     */
    private static void lauchApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
    }

}
