/*
 * Keeps a local SQLite database and reads app data from it. On first open the database is copied
 * from the app assets. Later it is brought up to date by running the SQL statements a server sends
 * for everything newer than the saved last_update timestamp. open() creates the helper, copies the
 * file if it cannot be opened, and puts a read-write handle in the static mDb, which every query
 * method shares, so open() must run before any getter. updateDB keeps a renamed backup file while
 * update() applies the statements, and puts the backup back if parsing or SQL fails. Every read
 * query is filtered by SingletonApp's current locale.
 */
package cat.bcn.lesbarcelones;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import cat.bcn.lesbarcelones.AsyncTasks.DownloadImageAsyncTask;
import cat.bcn.lesbarcelones.Model.Distrito;
import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.FileUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.SingletonPreferences;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDataManager {
    private static final String TAG = "LocalDataManager";
    public static final String DATABASE_NAME = "barcelones.sqlite";
    /**
     * Passed to SQLiteOpenHelper, but onUpgrade only logs, so raising it changes no schema.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Fixed path. The existence check, the asset copy, openDataBase and updateDB's rename all
     * build the file name from DB_PATH + DATABASE_NAME.
     */
    public static final String DB_PATH = "/data/data/cat.bcn.lesbarcelones/databases/";
    private DatabaseHelper mDbHelper;
    /**
     * Static, so every LocalDataManager instance shares one handle. openDataBase replaces it and
     * DatabaseHelper.close closes it.
     */
    private static SQLiteDatabase mDb;
    private Context adapterContext = null;
    public static final String MT_INVENTORY = "mt_inventory";
    /**
     * Ends with "stamp=", so updateDB appends the saved timestamp directly to ask only for newer
     * statements.
     */
    public static final String URL_UPDATE = "http://content.example/log?user=USER_PLACEHOLDER&pass=PASSWORD_PLACEHOLDER&stamp=";
    /**
     * Set by update() from the response's sql.timestamp, and saved by updateDB only after all
     * statements have run.
     */
    private long newTimeStamp;
    /**
     * Used as the last_update value when preferences hold none yet.
     */
    public static final String FIRST_TIMESTAMP = "1423146835";

    public LocalDataManager(Context context) {
        adapterContext = context;
    }

    /**
     * Builds a new helper on every call. An IOException from createDataBase becomes an Error, and
     * SQLException from openDataBase reaches the caller unchanged.
     */
    public LocalDataManager open() throws SQLException {
        mDbHelper = new DatabaseHelper(adapterContext);
        try {
            mDbHelper.createDataBase();

        } catch (IOException e) {
            throw new Error("Unable to create database");
        }

        try {

            mDbHelper.openDataBase();

        } catch (SQLException sqle) {
            throw sqle;
        }

        return this;
    }

    /**
     * Returns true when the server answered "ok" and the reply was handled: either it had too few
     * statements to apply, or all were applied. Returns false when the check fails, the request
     * returns null, or a JSON/SQLite failure caused a restore.
     */
    public boolean updateDB(Context context) {

        boolean todoCorrecto = false;

        if (checkConnection()) {

            String innerFileName = DB_PATH + DATABASE_NAME;
            // The stored value must parse as a long; Long.valueOf throws NumberFormatException
            // otherwise, and the catch below does not cover that.
            String timeStamp = String.valueOf(Long.valueOf(Utils.getValueFromSharedPreferences(adapterContext, "last_update", FIRST_TIMESTAMP)));

            String result = request(String.format("%s%s", URL_UPDATE, timeStamp));

            if (result != null) {

                try {
                    if (hayRegistros(result)) {
                        // Makes sure the file exists and mDb is open before the file is renamed.
                        open();


                        // rename DDBB file
                        FileUtils.renameDatabase(adapterContext, innerFileName, innerFileName + "old");

                        JSONObject JSONresult = new JSONObject(result);
                        update(context, JSONresult);

                        // borra la ddbb con el nombre de antes
                        FileUtils.deleteDatabase(adapterContext, innerFileName + "old");
                        // Reached only when update() returned normally, so the timestamp moves
                        // forward only after a full apply.
                        Utils.saveValueInSharedPreferences(adapterContext, "last_update", String.valueOf(newTimeStamp));
                    }
                    todoCorrecto = true;
                } catch (JSONException | SQLiteException e) {
                    // The partly updated file is deleted and the backup renamed back. last_update
                    // is unchanged, so the next updateDB asks for the same statements again.
                    restoreDbFile(innerFileName);
                }
            }
        }
        return todoCorrecto;
    }

    /**
     * Sends a GET to connection.json and returns true only if the body contains "ok". When request
     * returns null, contains throws NullPointerException; the catch handles it and the result is
     * false.
     */
    private boolean checkConnection() {
        boolean exitok = false;
        try {
            String result = request("http://content.example/connection.json");
            if (result.contains("ok")) exitok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exitok;
    }

    /**
     * Needs an object "sql" holding an array "statement"; a missing key throws JSONException,
     * which updateDB handles by restoring the backup. Example: one statement gives false, two give
     * true.
     */
    private boolean hayRegistros(String result) throws JSONException {
        JSONObject jObject = new JSONObject(result);
        JSONArray sqlArray = jObject.getJSONObject("sql").getJSONArray("statement");
        return sqlArray.length() > 1;
    }

    private void restoreDbFile(String innerFileName) {
        FileUtils.deleteDatabase(adapterContext, innerFileName);
        FileUtils.renameDatabase(adapterContext, innerFileName + "old", innerFileName);
    }

    /**
     * Returns the body only for HTTP 200. A 500 falls through to null without reading the entity.
     * Other statuses close the content and throw IOException, which the catch turns into null, as
     * are network and protocol errors. Each call makes a new DefaultHttpClient.
     */
    private String request(String url) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = null;
        try {
            response = httpclient.execute(new HttpGet(url));
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() != HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();

                    // Decodes the bytes with the platform default charset.
                    return out.toString();

                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            }

        } catch (ClientProtocolException e) {


        } catch (IOException e) {


        }
        return null;
    }


    /**
     * Reopens mDb and runs each non-empty statement in array order. It watches for inserts into
     * mt_media and mt_media_info so it can download the matching image. idMedia keeps its value
     * across iterations, so an mt_media_info insert is paired with the most recent mt_media insert
     * before it. The helper is closed at the end, which closes mDb, so open() must be called again
     * before the query methods are used.
     */
    public void update(Context context, JSONObject JSONresult) throws JSONException, SQLiteException {
        String idMedia = "";
        mDbHelper.openDataBase();
        JSONArray sqlArray = JSONresult.getJSONObject("sql").getJSONArray("statement");
        // getLong throws JSONException when the timestamp is missing, which sends updateDB down
        // the restore path.
        newTimeStamp = JSONresult.getJSONObject("sql").getLong("timestamp");
        if (sqlArray != null && sqlArray.length() > 0) {

            for (int i = 0; i < sqlArray.length(); i++) {
                String query = sqlArray.getString(i);
                query.replace("'", "''");
                if (!"".equalsIgnoreCase(query)) {
                    // Statements run one by one without a transaction, so a failure leaves the
                    // earlier ones applied. updateDB covers that by swapping the backup file back.
                    mDb.execSQL(query);
                    Log.d("DDBB", query);
                    // "mt_media" is also a substring of "mt_media_info", hence the exclusion, so
                    // only mt_media inserts set idMedia.
                    if (query.contains("INSERT") && query.contains("mt_media") && !query.contains("mt_media_info")) {
                        idMedia = getFilePathMtMedia(query);
                    }

                    // Reset on every statement, so a download can only follow an mt_media_info
                    // insert.
                    String fileName = "";
                    if (query.contains("INSERT") && query.contains("mt_media_info")) {
                        fileName = getFileNameMtMediaInfo(query);
                    }
                    if (!"".equalsIgnoreCase(idMedia) && !"".equalsIgnoreCase(fileName)) {
                        //download images
                        String name = fileName;
                        name = name.split(".jpg")[0];
                        name = name + "@2x.jpg";
                        String path = String.format("%s%s/%s", "http://content.example/", idMedia, name);
                        String localPath = String.format("%s/%s", Environment.getExternalStorageDirectory(), "lesbarcelones/images");
                        File f = new File(localPath, name);

                        // Only checks for the file under lesbarcelones/images on external storage;
                        // if it is already there, no download starts.
                        if (!f.exists())
                            downloadImage(context, path, name);
                    }
                }
            }
        }
        mDbHelper.close();

    }

    /**
     * Splits the raw SQL text on commas and takes the tenth piece, then strips single quotes,
     * trims, and drops one leading dot. Example: " '.foto.jpg'" becomes "foto.jpg". A comma inside
     * an earlier value shifts the index, and fewer than ten pieces throw
     * ArrayIndexOutOfBoundsException.
     */
    private String getFileNameMtMediaInfo(String query) {
        String imageFilename = "";
        imageFilename = query.split(",")[9].replace("'", "").trim();
        if (imageFilename.startsWith(".")) {
            imageFilename = imageFilename.substring(1, imageFilename.length());
        }
        return imageFilename;
    }

    /**
     * Same comma split as above, taking the eighth piece of the insert as the media id that goes
     * into the image URL.
     */
    private String getFilePathMtMedia(String query) {
        String idMedia = query.split(",")[7].replace("'", "").trim();
        return idMedia;
    }

    /**
     * Starts the task and returns at once; update() does not wait for the download.
     */
    private void downloadImage(Context context, String path, String fileName) {

        new DownloadImageAsyncTask(path, fileName, context).execute();


    }

    /**
     * Maps each mt_route row for the locale by column position 0 to 5; no rows gives an empty
     * list. Needs mDb open.
     */
    public ArrayList<Distrito> getRoutes() {
        ArrayList<Distrito> arraylist = new ArrayList<Distrito>();

        String query = "select * from mt_route where id_locale=" + SingletonApp.INSTANCE.getLocale();
        Cursor c = mDb.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                Distrito route = new Distrito();
                //Assign values for each row.
                route.set_id(c.getInt(0));
                route.setIdSet(c.getInt(1));
                route.setIdLocale(c.getInt(2));
                route.setTitle(c.getString(3));
                route.setDescription(c.getString(4));
                route.setPoints(c.getString(5));
                // adding to arraylist
                arraylist.add(route);
            } while (c.moveToNext());
        }

        if (c != null) {
            c.close();
        }
        return arraylist;
    }

    /**
     * When several rows match, each pass overwrites spot, so the last row wins; no match returns
     * null. Column 8 is not read. The category name comes from a second query made while this
     * cursor is still open.
     */
    public spotLDO getSpotFromidSet(int idset, int idRoute, String titleRoute) {
        spotLDO spot = null;
        String query = "select * from mt_inventory where removed = 0 and id_set = " + idset + " and id_locale = " + SingletonApp.INSTANCE.getLocale() + ";";
        Cursor c = mDb.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                spot = new spotLDO();
                //Assign values for each row.
                spot.setInventory_id(c.getInt(0));
                spot.setId_set(c.getInt(1));
                spot.setId_locale(c.getInt(2));
                spot.setName(c.getString(3));
                spot.setDescription(c.getString(4));
                spot.setAddress(c.getString(5));
                spot.setId_location(c.getInt(6));
                spot.setId_zip_code(c.getInt(7));
                spot.setLatitude(c.getDouble(9));
                spot.setLongitude(c.getDouble(10));
                spot.setPhone(c.getString(11));
                spot.setWeb(c.getString(12));
                spot.setPrice(c.getDouble(13));
                spot.setId_picture_gallery(c.getInt(14));
                spot.setId_video(c.getInt(15));
                spot.setId_audio(c.getInt(16));
                spot.setRegister_date(c.getString(17));
                spot.setModification_date(c.getString(18));
                spot.setRemoved(c.getInt(19));
                spot.setSchedule(c.getString(20));
                spot.setId_category(c.getInt(21));
                spot.setTipus(getCategoryById(c.getInt(21)));
                spot.setStar(c.getInt(22));
                spot.setImages(c.getString(23));
                // Route id and title come from the caller, not from mt_inventory.
                spot.setId_route(idRoute);
                spot.setTitleRoute(titleRoute);
            } while (c.moveToNext());
        }

        if (c != null) {
            c.close();
        }
        return spot;
    }

    /**
     * Returns the category text of the last matching row, or an empty string when none match.
     */
    public String getCategoryById(int id) {
        String resultat = new String();
        String query = "select category from mt_category where id=" + id + " and id_locale=" + SingletonApp.INSTANCE.getLocale();
        Cursor c = mDb.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                //Assign values for each row.
                resultat = c.getString(0);

            } while (c.moveToNext());

        }

        if (c != null) {
            c.close();
        }

        return resultat;
    }

    public String getThumbnailPortadaSpot(int idset) {
        String resultat = new String();
        // Goes from the inventory row's picture gallery to its thumbnail gallery item, then to
        // that item's media of type 1, then to that media's id_thumbnail, and selects the filename
        // of that media.
        String query = "select filename from mt_media_info medinfo, mt_media med where medinfo.id_media = med.id and med.id = (select med.id_thumbnail from mt_media med, mt_gallery_items galit, mt_gallery gal, mt_inventory inv where inv.id_locale = " + SingletonApp.INSTANCE.getLocale() + " and inv.id_set = " + idset + " and inv.id_picture_gallery = gal.id and gal.id_thumbnail = galit.id and galit.id_media = med.id and med.id_type_media=1)";
        Cursor c = mDb.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                //Assign values for each row.
                resultat = c.getString(0);

            } while (c.moveToNext());

        }

        if (c != null) {
            c.close();
        }

        return resultat;
    }

    /**
     * Puts the saved favourites string straight inside IN (...), so it must be a comma-separated
     * list of ids. Unlike getSpotFromidSet, this also fills nomPortada with the thumbnail file
     * name.
     */
    public ArrayList<spotLDO> getAllFavoritos(String titleRoute) {
        ArrayList<spotLDO> lst = new ArrayList<spotLDO>();
        String ids = SingletonPreferences.INSTANCE.getListFavFromPreferences();
        String query = String.format("select * from mt_inventory where removed = 0 and id in (%s) and id_locale = %s", ids, SingletonApp.INSTANCE.getLocale());
        Cursor c = mDb.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                spotLDO spot = new spotLDO();
                //Assign values for each row.
                spot.setInventory_id(c.getInt(0));
                spot.setId_set(c.getInt(1));
                spot.setId_locale(c.getInt(2));
                spot.setName(c.getString(3));
                spot.setDescription(c.getString(4));
                spot.setAddress(c.getString(5));
                spot.setId_location(c.getInt(6));
                spot.setId_zip_code(c.getInt(7));
                spot.setLatitude(c.getDouble(9));
                spot.setLongitude(c.getDouble(10));
                spot.setPhone(c.getString(11));
                spot.setWeb(c.getString(12));
                spot.setPrice(c.getDouble(13));
                spot.setId_picture_gallery(c.getInt(14));
                spot.setId_video(c.getInt(15));
                spot.setId_audio(c.getInt(16));
                spot.setRegister_date(c.getString(17));
                spot.setModification_date(c.getString(18));
                spot.setRemoved(c.getInt(19));
                spot.setSchedule(c.getString(20));
                spot.setId_category(c.getInt(21));
                spot.setTipus(getCategoryById(c.getInt(21)));
                spot.setStar(c.getInt(22));
                spot.setNomPortada(getThumbnailPortadaSpot(c.getInt(1)));
                spot.setImages(c.getString(23));
                spot.setId_route(0);//Metemos el numero 0 para saber que esta en favoritos y recoger la info del idsset
                spot.setTitleRoute(titleRoute);
                lst.add(spot);
            } while (c.moveToNext());
        }

        if (c != null)

        {
            c.close();
        }

        return lst;
    }

    public ArrayList<spotLDO> getEntitiesForRoute(int idset) {
        ArrayList<spotLDO> arraylist = new ArrayList<spotLDO>();
        // Puts rut.title after punts.*; the loop reads it as column 5, column 1 as the route id
        // and column 3 as the set id of the spot.
        String query = " select punts.*, rut.title from mt_route_points punts, mt_route rut where punts.id_route = rut.id_set and rut.id_set = " + idset + " and rut.id_locale = " + SingletonApp.INSTANCE.getLocale();
        Cursor c = mDb.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                // Spots that are not found, or that have no name, are left out of the list.
                spotLDO spot = getSpotFromidSet(c.getInt(3), c.getInt(1), c.getString(5));
                if (spot != null) {
                    if (spot.getName() != null)
                        arraylist.add(spot);
                }
            } while (c.moveToNext());
        }

        if (c != null) {
            c.close();
        }
        return arraylist;
    }

    /**
     * Returns a raw list whose elements are HashMap<String, Object>, not spotLDO. "tipus" holds
     * column 2, and "Objecte" is added only when tipus is 1; it can still be null when no
     * inventory row matches. Rows are ordered by route set.
     */
    public ArrayList<spotLDO> getAllEntitiesForRoute() {
        ArrayList arraylist = new ArrayList<HashMap<String, Object>>();
        String query = " select punts.*, rut.title from mt_route_points punts, mt_route rut where punts.id_route = rut.id_set and rut.id_locale = " + SingletonApp.INSTANCE.getLocale() + " order by rut.id_set";
        Cursor c = mDb.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("tipus", c.getInt(2));
                if (c.getInt(2) == 1) {
                    hashMap.put("Objecte", getSpotFromidSet(c.getInt(3), c.getInt(1), c.getString(5)));
                }
                arraylist.add(hashMap);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return arraylist;
    }

    public List<String> getImagePoint(String tabla, int idSet) {
        List<String> resultat = new ArrayList<String>();
        // tabla is put in as a table name, which must have id_picture_gallery, id_set and
        // id_locale columns. "limit 1" keeps the list to at most one name.
        String query = "select media.id, media.path_media, info.filename from mt_media media, mt_media_info info where media.id in (       select id_media from mt_gallery_items        where id_gallery = (select id_picture_gallery from " +
                tabla + "                where id_set = " + idSet + " and id_locale = " + SingletonApp.INSTANCE.getLocale() + ") ) and media.id = info.id_media and info.id_locale = " + SingletonApp.INSTANCE.getLocale() + " limit 1 ";

        Cursor c = mDb.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                String name = c.getString(2).split(".jpg")[0];
                name = name + "@2x.jpg";
                resultat.add(name);
            } while (c.moveToNext());

        }

        if (c != null) {
            c.close();
        }

        return resultat;
    }

    public String getOneImagePoint(String tabla, int idSet) {
        String resultat = "";
        // Same query as getImagePoint without the limit. The loop keeps overwriting resultat, so
        // the last row's name is returned, or "" when none match.
        String query = "select media.id, media.path_media, info.filename from mt_media media, mt_media_info info where media.id in (       select id_media from mt_gallery_items        where id_gallery = (select id_picture_gallery from " +
                tabla + "                where id_set = " + idSet + " and id_locale = " + SingletonApp.INSTANCE.getLocale() + ") ) and media.id = info.id_media and info.id_locale = " + SingletonApp.INSTANCE.getLocale();

        Cursor c = mDb.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                String name = c.getString(2).split(".jpg")[0];
                name = name + "@2x.jpg";
                resultat = name;
            } while (c.moveToNext());

        }

        if (c != null) {
            c.close();
        }

        return resultat;
    }

    public String getImagePath(String tabla, int idSet) {
        String resultat = "";
        // Same lookup again; here the result is path_media joined to the @2x name.
        String query = "select media.id, media.path_media, info.filename from mt_media media, mt_media_info info where media.id in (       select id_media from mt_gallery_items        where id_gallery = (select id_picture_gallery from " +
                tabla + "                where id_set = " + idSet + " and id_locale = " + SingletonApp.INSTANCE.getLocale() + ") ) and media.id = info.id_media and info.id_locale = " + SingletonApp.INSTANCE.getLocale();
        Cursor c = mDb.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                String name = c.getString(2).split(".jpg")[0];
                name = name + "@2x.jpg";
                resultat = String.format("%s/%s", c.getString(1), name);
            } while (c.moveToNext());

        }

        if (c != null) {
            c.close();
        }

        return resultat;
    }

    /**
     * Covers every route point of the locale. Unlike getEntitiesForRoute, it keeps spots whose
     * name is null and drops only those not found.
     */
    public ArrayList<spotLDO> getAllSpots() {
        ArrayList<spotLDO> arraylist = new ArrayList<spotLDO>();
        String query = " select punts.*, rut.title from mt_route_points punts, mt_route rut where punts.id_route = rut.id_set and rut.id_locale = " + SingletonApp.INSTANCE.getLocale();
        Cursor c = mDb.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                spotLDO spot = getSpotFromidSet(c.getInt(3), c.getInt(1), c.getString(5));
                if (spot != null) {
                    arraylist.add(spot);
                }
            } while (c.moveToNext());
        }

        if (c != null) {
            c.close();
        }

        return arraylist;
    }

    /**
     * onCreate creates nothing, so the schema and data come only from the asset copy made by
     * createDataBase.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        Context helperContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            helperContext = context;
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Calls the empty onCreate, so an upgrade leaves the file as it was.
            Log.w(TAG, "Upgrading database!!!!!");
            onCreate(db);
        }

        public void createDataBase() throws IOException {

            boolean dbExist = checkDataBase();
            if (!dbExist) {
                // Has the helper create an empty database first, so the databases folder and file
                // exist before copyDataBase writes over them.
                this.getReadableDatabase();
                try {
                    copyDataBase();
                } catch (IOException e) {

                    // The copy's IOException is rethrown as an Error, which the IOException catch
                    // in open() does not catch.
                    throw new Error("Error copying database");

                }
            }
        }

        /**
         * Opens a separate handle that is not stored in mDb; whoever calls this must close it.
         */
        public SQLiteDatabase getDatabase() {
            return SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }

        /**
         * Treats the database as present only if it opens read-only. Any SQLiteException, such as
         * from a missing file, counts as absent, and the probe handle is closed straight away.
         */
        private boolean checkDataBase() {
            SQLiteDatabase checkDB = null;
            try {

                checkDB = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            } catch (SQLiteException e) {

                //database does't exist yet.

            }
            if (checkDB != null) {

                checkDB.close();

            }

            return checkDB != null;
        }

        //Copies your database from your local assets-folder to the just created empty database in the
        //system folder, from where it can be accessed and handled.
        //This is done by transfering bytestream.
        private void copyDataBase() throws IOException {

            //Open your local db as the input stream
            InputStream myInput = helperContext.getAssets().open(DATABASE_NAME);

            // Path to the just created empty db
            String outFileName = DB_PATH + DATABASE_NAME;

            //Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // The loop ends when read returns -1 at the end of the asset; it writes only the bytes
            // read each time.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        }

        public void openDataBase() throws SQLException {

            //Open the database, closing the handle an earlier open left
            String myPath = DB_PATH + DATABASE_NAME;
            if (mDb != null) {
                mDb.close();
            }
            // Since mDb is static, this new handle replaces the one every LocalDataManager
            // instance was using.
            mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

        }

        @Override
        public synchronized void close() {
            // Closes the shared handle first, then lets SQLiteOpenHelper close the one it opened
            // in createDataBase, if any. mDb keeps its reference, and openDataBase closes it again
            // before reopening.
            if (mDb != null) {
                mDb.close();
            }
            super.close();
        }
    }

}
