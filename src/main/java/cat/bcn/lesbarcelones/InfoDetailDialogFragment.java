/*
 * Shows the detail screen for one spot passed in the launching intent, then lets the user open it
 * on a map, toggle it as a favourite and browse its images. onCreate does all the work. It reads
 * the parcelable spot plus the position, title and description extras, binds and styles the views,
 * and fills the texts through PoiUtils.setSpotInfo. It then wires the map, favourite and gallery
 * clicks. The favourite flag is read from SingletonPreferences once and then kept in step with it
 * by the click handler. The main image is looked up through LocalDataManager, taken from external
 * storage when possible, otherwise loaded remotely, otherwise replaced by a placeholder.
 */
package cat.bcn.lesbarcelones;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cat.bcn.lesbarcelones.ImageUtils.ImageLoader;
import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.PoiUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.SingletonPreferences;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import java.util.List;

public class InfoDetailDialogFragment extends ActionBarActivity  {
	
	private ImageView map;
	private ImageLoader imageLoader;
	public  static final String TAG = "RutaDetallePoi"; 
	
	private TextView direccionTv;
	private TextView telfTv;
	private TextView tipoSpotTv;
	
	/**
	 * Spot from the "spot_item" extra; its inventory id keys the favourite store and its id_set
	 * keys the image lookup.
	 */
	private spotLDO spot;
	private ImageView galleryIv;
	/**
	 * Local copy of the stored favourite state for this spot, flipped by the favourite button
	 * after each store update.
	 */
	private boolean isFavorito;
	private ImageView imagePoi;
	
	private TextView titleTv;
	private TextView descTv;
	
	private String descriptionStr = "";
	private String titleStr;
	
	private ActionBar actionBar;
	/**
	 * Passed unchanged to PoiUtils.setSpotInfo and on to MapPoiActivity.
	 */
	private int position;
	private int idSet;
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFavorito = false;
        setContentView(R.layout.detalle_poi);
        Bundle bundle = getIntent().getExtras();
        imageLoader = new ImageLoader(this);
        // The intent must carry extras with a "spot_item" parcelable, since both the bundle and
        // the spot are dereferenced straight away.
        spot = (spotLDO) bundle.getParcelable("spot_item");
        isFavorito = SingletonPreferences.INSTANCE.isFavorito(spot.getInventory_id());
        position = bundle.getInt("position");
        titleStr = bundle.getString("title");
        // A missing description extra becomes an empty string.
        descriptionStr = bundle.getString("description") == null 
        		? "" : bundle.getString("description");
        
        titleTv = (TextView)findViewById(R.id.rutaPoiDetalleTitulo);
        descTv = (TextView)findViewById(R.id.rutaPoiDetalleDesc);
        direccionTv = (TextView)findViewById(R.id.rutasDetailDireccionTv);
        telfTv = (TextView)findViewById(R.id.rutasDetailTelfTv);
        tipoSpotTv = (TextView)findViewById(R.id.rutasDetailTipoTv);
        galleryIv = (ImageView) findViewById(R.id.rutaPoiDetalleGallery);
        titleTv.setTypeface(SingletonApp.INSTANCE.getFontBold(this));
        direccionTv.setTypeface(SingletonApp.INSTANCE.getFontRegular(this));
        telfTv.setTypeface(SingletonApp.INSTANCE.getFontRegular(this));
        tipoSpotTv.setTypeface(SingletonApp.INSTANCE.getFontRegular(this));

		// Only an exactly empty address hides the place label and info block; equalsIgnoreCase
		// returns false for null, so a null address leaves them visible.
		if ("".equalsIgnoreCase(spot.getAddress())) {
			findViewById(R.id.poi_detalle_lugar_tv).setVisibility(View.GONE);
			findViewById(R.id.poi_detalle_info_ll).setVisibility(View.GONE);
		}

		// Texts are filled from the position, not from the spot object.
		PoiUtils.setSpotInfo(this, direccionTv, titleTv, telfTv, tipoSpotTv, descTv, position);
        
        map = (ImageView)findViewById(R.id.rutasDetailMapIv);
        map.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfoDetailDialogFragment.this, MapPoiActivity.class);
				Bundle b = new Bundle();
				b.putInt("position", position);
				b.putParcelable("spot_item", spot);
				b.putBoolean("draw_one_poi", true);
				// The map screen gets the title as already filled in by setSpotInfo above.
				b.putString("name", titleTv.getText().toString());
				intent.putExtras(b);
				startActivity(intent);
			}
		});
               
        final ImageView iFav = (ImageView)findViewById(R.id.distrito_fav_imageview);
        if (isFavorito){
        	iFav.setBackgroundResource(R.drawable.ic_favor_sel);
        }
        else {
        	iFav.setBackgroundResource(R.drawable.ic_favor);
        }
        
        iFav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The preference is updated first, then the icon, then the flag, so the next click
				// takes the opposite branch.
				if (isFavorito) {
					SingletonPreferences.INSTANCE.deleteFavorito(spot.getInventory_id());
					iFav.setBackgroundResource(R.drawable.ic_favor);
				}else{
					SingletonPreferences.INSTANCE.setFavorito(spot.getInventory_id());
					iFav.setBackgroundResource(R.drawable.ic_favor_sel);
				}
				
				isFavorito = !isFavorito;
			}
		});
        direccionTv.setTypeface(SingletonApp.INSTANCE.getFontRegular(this));
        imagePoi = (ImageView) findViewById(R.id.rutaPoiDetalleImageView);
        LocalDataManager dataManager = new LocalDataManager(getApplicationContext());
        dataManager.open();
        
        Bitmap bitmap = null;
        
        
        idSet  = spot.getId_set();
		
        // Image names for table "mt_inventory" and the spot's id_set; only the first name is used
        // for the main image.
        final List<String> imageName = dataManager.getImagePoint("mt_inventory", idSet);
        
        // Prefer the locally stored image, otherwise load it from the server
        if (imageName.size() > 0){
        	// With external storage at /sdcard this reads /sdcard/lesbarcelones/images/ followed
        	// by the cleaned name; decodeFile yields null when the file is absent or unreadable,
        	// which sends control to the remote branch.
        	bitmap = BitmapFactory.decodeFile(String.format("%s/%s/%s", Environment.getExternalStorageDirectory(), "lesbarcelones/images",   Utils.removeDotFromFileName(imageName.get(0))));
    	}
        if (bitmap != null){
        	imagePoi.setImageBitmap(bitmap);
        }else {
	        String imagePath = dataManager.getImagePath("mt_inventory" , spot.getId_set());
	        if (imageName != null && imageName.size() > 0){
	        	// The URL is the fixed base plus the path stored for this id_set, and the cleaned
	        	// file name is handed to ImageLoader along with it.
	        	imageLoader.DisplayImage(String.format("%s%s", "http://images.example/", imagePath), imagePoi, Utils.removeDotFromFileName(imageName.get(0)));
	        }else {
	        	// With no image names at all there is nothing to show or browse, so the
	        	// placeholder is used and the gallery button is hidden.
	        	imagePoi.setImageResource(R.drawable.placeholder_fondo);
	        	galleryIv.setVisibility(View.GONE);
	        }
        }
        
        galleryIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The same check guards the gallery, which is opened with the id_set and table
				// name rather than the image list.
				if (imageName.size() > 0) {
					Intent intent = new Intent(InfoDetailDialogFragment.this, PoiGalleryActivity.class);
					Bundle b = new Bundle();
					b.putInt("id_set", idSet);
					b.putString("tableName", "mt_inventory");
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
    }
}
