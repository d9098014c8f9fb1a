/*
 * Shows one district's description, picture and start button. The district is picked by the
 * position argument from SingletonApp's district list. The start button loads that district's
 * spots from the local database into SingletonApp and replaces the content with
 * PoisListadoFragment on the back stack.
 */
package cat.bcn.lesbarcelones;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cat.bcn.lesbarcelones.Model.Distrito;
import cat.bcn.lesbarcelones.Model.spotLDO;

public class DistritoDetalleFragment extends BaseFragment {

    public static final String TAG = "DistritoDetalleFragment";
    // Parameters
    private Distrito distrito;

    private ImageView img;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments; a missing "position" key reads as 0, which
        // selects the first district.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.distrito_detalle_activity, container, false);

        restoreActionBar();

        // The same position indexes the district list here and is passed on as the spot position
        // and as the listing fragment's argument.
        distrito = SingletonApp.INSTANCE.getLstDistritos().get(position);

        setActionBarTitle(distrito.getTitle());

        TextView description = (TextView) view.findViewById(R.id.rutasDetailDescripcionTv);
        description.setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));
        description.setText(distrito.getDescription());
        Button btnStart = (Button) view.findViewById(R.id.rutasDetailEmpezarBtn);
        btnStart.setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));
        btnStart.setText(String.format("%s %s",getString(R.string.home_btn_start_text), distrito.getTitle()));

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SingletonApp.INSTANCE.setPosSpots(position);

                Fragment     fragment = new PoisListadoFragment();
                // The POI map that follows this screen will not centre on the device.
                SingletonApp.INSTANCE.getPoisMapaFragment().setShowUserPosition(false);
                Bundle b = new Bundle();
                b.putInt("position", position);
                fragment.setArguments(b);

                // Need to load the full list
                LocalDataManager localDataManager = new LocalDataManager(getActivity());
                localDataManager.open();
                SingletonApp.INSTANCE.setSpots(localDataManager.getEntitiesForRoute(distrito.getIdSet()));

                // After the route's spots are loaded, one extra spot that carries only a name is
                // appended to the spot list.
                spotLDO spot = new spotLDO();
                spot.setName("zzz");
                SingletonApp.INSTANCE.getLstSpots().add(spot);

                Distrito distrito = SingletonApp.INSTANCE.getLstAppDisponibles().get(position);

                FragmentManager frag = SingletonApp.INSTANCE.getfManager();
                FragmentTransaction ft = frag.beginTransaction();
                ft.replace(R.id.content_frame, fragment, "DistritosListadoFragment").addToBackStack("DistritosListadoFragment").commit();

            }
        });
        img = (ImageView) view.findViewById(R.id.rutasDetailVideoView);
        // The header picture is chosen by the district's set id, not by its list position.
        img.setBackgroundResource(getDistritoImage(distrito.getIdSet()));




        return view;
    }

    /**
     * Maps each known district id to its picture, for example HORTA to R.drawable.horta. Any other
     * id falls back to the placeholder background.
     */
    private int getDistritoImage(int distritoId) {
        switch(distritoId) {
            case SingletonApp.CIUTAT_VELLA:
                return R.drawable.ciutat_vella_apertura;
            case SingletonApp.EIXAMPLE:
                return R.drawable.eixample;
            case SingletonApp.SANTS_MONTJUIC:
                return R.drawable.montjuic;
            case SingletonApp.LES_CORTS:
                return R.drawable.les_corts;
            case SingletonApp.SARRIA:
                return R.drawable.sarria_san_gervasi;
            case SingletonApp.GRACIA:
                return R.drawable.gracia;
            case SingletonApp.HORTA:
                return R.drawable.horta;
            case SingletonApp.NOU_BARRIS:
                return R.drawable.nou_barris;
            case SingletonApp.SANT_ANDREU:
                return R.drawable.sant_andreu;
            case SingletonApp.SANT_MARTI:
                return R.drawable.sant_marti;
            default:
                return R.drawable.placeholder_fondo;

        }
    }


}
