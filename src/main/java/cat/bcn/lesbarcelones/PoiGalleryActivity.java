/*
 * Pages through all images of one set in a ViewPager. onCreate reads the set id and table name
 * from the intent extras that PoiDetalleFragment puts there, queries LocalDataManager for the
 * image names and hands that list to GaleriaAdapter. The adapter builds one ImageView per page on
 * demand: first from lesbarcelones/images under external storage, otherwise through ImageLoader or
 * with a placeholder. It removes that view again when the pager drops the page. On destroy,
 * Utils.configuraIdioma runs on the main activity kept in SingletonApp.
 */
package cat.bcn.lesbarcelones;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cat.bcn.lesbarcelones.ImageUtils.ImageLoader;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PoiGalleryActivity extends Activity {
	
	private ImageLoader imageLoader; // load images quickly
	private ViewPager gallery;
	/**
	 * Kept as a field because the adapter uses it to look up the image path for remote loading.
	 */
	int idSet;
	List<String> listaGaleria;

	@Override
	protected void onDestroy() {
		// This runs on the main activity held in SingletonApp, not on this activity, and it runs
		// before super.onDestroy.
		Utils.configuraIdioma(SingletonApp.INSTANCE.getMainActivity());
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_gallery);
		imageLoader = new ImageLoader(this);

	
		gallery = (ViewPager) findViewById(R.id.gallery_item);
		
	

		// get selected image
		Bundle bundle = this.getIntent().getExtras();
		LocalDataManager dataManager = new LocalDataManager(this);
		dataManager.open();
		// getExtras is null when the intent carries no extras, so this activity must be started
		// with both keys set.
		idSet = bundle.getInt(PoiDetalleFragment.ID_SET);
		listaGaleria = dataManager.getImagePoint(bundle
				.getString(PoiDetalleFragment.TABLE_NAME), idSet);
		gallery.setAdapter(new GaleriaAdapter(this, listaGaleria));
		
		gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

		

			@Override
			public void onPageSelected(int pos) {
				// Selecting a page only logs that image's name and has no other effect.
				String imageId = listaGaleria.get(pos).toString();
				Log.d("setOnItemSelectedListener>>", "path:" + imageId);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

	
		});

	}

	/*
	 * map image names to their drawable resource ids
	 */
	private List<Integer> getDrawableList(String[] images) {
		List<Integer> lst = new ArrayList<Integer>();
		for (int i = 0; i < images.length; i++) {
			lst.add(Utils.getDrawableIdByName(images[i], this.getApplicationContext()));
		}
		return lst;
	}

	// gallery content
	private class GaleriaAdapter extends PagerAdapter {

		private Activity ctx;
		private List<String> lista;

		public GaleriaAdapter(Activity act, List<String> lista) {
			ctx = act;
			this.lista = lista;
		}

		/**
		 * There is one page per image name, so an empty list gives a pager with no pages.
		 */
		public int getCount() {
			return lista.size();
		}

		public Integer getItem(int pos) {
			return pos;
		}

		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return arg0 == arg1;
		}

		/**
		 * The new ImageView must be added to the pager passed in as collection before it is
		 * returned, or the page stays blank.
		 */
		public Object instantiateItem(View collection, final int pos) {
			ImageView foto = new ImageView(ctx);

            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
			layoutParams.width = ViewPager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = ViewPager.LayoutParams.WRAP_CONTENT;
			foto.setLayoutParams(layoutParams);

			foto.setAdjustViewBounds(true);
            //load image from external storage
            Bitmap bitmap = BitmapFactory
                    .decodeFile(String.format("%s/%s/%s", Environment
                            .getExternalStorageDirectory(),
                            "lesbarcelones/images",Utils.removeDotFromFileName(lista.get(pos))));

            // A missing or unreadable file makes decodeFile return null, which sends the page to
            // the remote loader using the set's image path from LocalDataManager.
            if (bitmap != null) {
                foto.setImageBitmap(bitmap);
            } else {
                LocalDataManager dManager = new LocalDataManager(PoiGalleryActivity.this);
                String imagePath = dManager.getImagePath("mt_inventory", idSet);
                if (lista!= null && lista.size()>0){
                    imageLoader.DisplayImage((String.format("%s%s", "http://images.example/", imagePath)), foto,Utils.removeDotFromFileName(lista.get(0)));
                }
                else{
                    //not image , we set default image
                    foto.setImageResource(R.drawable.placeholder_fondo);
                }
            }

            ((ViewPager) collection).addView(foto);
			// The returned view is the key that the pager later passes to isViewFromObject and
			// destroyItem.
			return foto;
		}

		/**
		 * Removing the page's ImageView when the pager releases the page keeps off-screen pages
		 * from piling up in the pager.
		 */
		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((ImageView) view);

		}

	}
}
