/*
 * Shows the list of districts. It records an analytics event when created, then inflates the
 * layout, resets the action bar title and lets DistrictUtils fill the container with one entry per
 * district.
 */
package cat.bcn.lesbarcelones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cat.bcn.lesbarcelones.Core.CustomApplication;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.DistrictUtils;

public class DistrictesFragment extends BaseFragment {
    private View view;
    public static final String TAG = "DistrictesFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomApplication application = (CustomApplication) getActivity().getApplication();
        application.trackEvent("Menú", "Districtes");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.districtes_list_fragment, container, false);
        restoreActionBar();
        setActionBarTitle(getString(R.string.distritos));
        LinearLayout llDistritos = (LinearLayout) view.findViewById(R.id.list_distritos);
		// DistrictUtils owns both the district data and the entry views it adds to this container.
		DistrictUtils.loadDistrictList(getActivity(), llDistritos);
        
        return view;
	}



}
