/*
 * Builds the list of district apps with one inflated row per entry of SingletonApp's
 * available-apps list. Each row gets a district icon, the entry's title in the bold font, and a
 * click handler that passes the entry to DistrictUtils.launchDistrictApp. Opening the screen also
 * sends an analytics event. The rows are added straight to a LinearLayout, so every entry is
 * inflated at once and no rows are recycled.
 */
package cat.bcn.lesbarcelones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.bcn.lesbarcelones.Core.CustomApplication;
import cat.bcn.lesbarcelones.Model.Distrito;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.DistrictUtils;

import java.util.List;

/**
 * The ten district apps of distritos_disponibles.json; a tap opens the app, its Google Play page or
 * its Foursquare page.
 */
public class LesDeuBarcelones extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CustomApplication) getActivity().getApplication()).trackEvent("Menú", "Les Barcelones");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.districtes_list_fragment, container, false);
        restoreActionBar();
        setActionBarTitle(getString(R.string.les_barcelones));
        LinearLayout llApps = (LinearLayout) view.findViewById(R.id.list_distritos);
        List<Distrito> apps = SingletonApp.INSTANCE.getLstAppDisponibles();
        for (int i = 0; i < apps.size(); i++) {
            // Declared final so that this row's click listener keeps its own entry.
            final Distrito distrito = apps.get(i);
            View row = inflater.inflate(R.layout.distritos_row, llApps, false);
            // Icons are chosen by position, not by the entry: the first row (i = 0) asks for
            // drawable 1, so the list's order must match the icon numbering.
            row.findViewById(R.id.distritos_row_iv).setBackgroundResource(DistrictUtils.getDistritoDrawable(i + 1));
            TextView tv = (TextView) row.findViewById(R.id.distritos_row_tv);
            tv.setText(distrito.getTitle());
            tv.setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DistrictUtils.launchDistrictApp(getActivity(), distrito);
                }
            });
            llApps.addView(row);
        }
        return view;
    }
}
