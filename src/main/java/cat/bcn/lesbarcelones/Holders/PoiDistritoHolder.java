/*
 * A view holder that caches one district row's views, its position in the backing list and the
 * Distrito shown there.
 */
package cat.bcn.lesbarcelones.Holders;

import android.widget.ImageView;
import android.widget.TextView;

import cat.bcn.lesbarcelones.Model.Distrito;

public class PoiDistritoHolder {
    public int arrayPosition;
    public TextView poiDescription;
    public ImageView poiIv;
    public TextView descriptionTv;
    public TextView colorTv;
    public Distrito distritoInfo;
}
