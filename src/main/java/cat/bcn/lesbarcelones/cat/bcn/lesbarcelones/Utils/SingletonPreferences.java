/*
 * Holds one SharedPreferences handle for the app through the enum's single INSTANCE and reads and
 * writes the first-load flag, the last update time and favourite ids. startPreference must be
 * called first, because every other method dereferences prefs. Each write uses commit, which saves
 * synchronously.
 */
package cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public enum SingletonPreferences {

    INSTANCE;
    private SharedPreferences prefs;

    public void startPreference(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isFirstLoad() {
        return this.prefs.getBoolean("firstLoad", true);
    }

    public void setFirstLoad(boolean isFirstLoad) {
        this.prefs.edit().putBoolean("firstLoad", isFirstLoad).commit();
    }

    public long getLastUpdate() {
        return this.prefs.getLong("lastUpdate", 0);
    }

    public void setLastUpdate(long lastUpdate) {
        this.prefs.edit().putLong("lastUpdate", lastUpdate).commit();
    }

    public boolean isFavorito(int idFav){
        // Favourites are stored under "fav_<id>" with the id itself as the value, so an id of 0
        // always reads as not a favourite.
        return prefs.getInt(String.format("fav_%s", String.valueOf(idFav)), 0) != 0;
    }

    public void setFavorito(int idFav){
        prefs.edit().putInt(String.format("fav_%s", String.valueOf(idFav)), idFav).commit();
    }

    public void deleteFavorito(int idFav){
        prefs.edit().remove(String.format("fav_%s", String.valueOf(idFav))).commit();
    }


    public String getListFavFromPreferences() {
        String arrayFavoritos = "";
        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // Matches "fav_" anywhere in the key and joins the stored values with ", ", e.g. ids 3
            // and 7 give "3, 7" in the map's iteration order; with no favourites the result is an
            // empty string.
            if(entry.getKey().contains("fav_")){
                if(arrayFavoritos.equalsIgnoreCase("")){
                    arrayFavoritos = String.valueOf(entry.getValue());
                }else{
                    arrayFavoritos = String.format("%s, %s", arrayFavoritos, entry.getValue());
                }
            }
        }
        return arrayFavoritos;
    }

}
