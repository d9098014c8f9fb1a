/*
 * A view holder that caches a favourite row's name, address and colour text views, its image and
 * its list position.
 */
package cat.bcn.lesbarcelones.Holders;

import android.widget.ImageView;
import android.widget.TextView;

public class PoiFavoritoHolder {
    public TextView nombre;
    public TextView direccion;
    public TextView colorTv;
    public ImageView poiFavIv;
    public int arrayPosition;
}
