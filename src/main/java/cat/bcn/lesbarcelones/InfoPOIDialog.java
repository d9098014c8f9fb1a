/*
 * Small dialog that shows a POI's name and address, with a button to ask for more information and
 * a button to close it. newInstance packs the three values into the fragment arguments, and
 * onCreate copies them into fields. onCreateView binds the views, and onStart fills them and wires
 * both buttons. The information button reports the stored tag to an OnInfoFragmentInteraction
 * listener. That listener is given through setOnInfoFragmentInteraction, not taken from the
 * activity, and it is cleared in onDetach, so it must be set again after the fragment is
 * re-attached.
 */
package cat.bcn.lesbarcelones;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class InfoPOIDialog extends DialogFragment {
	
	/**
	 * Called with the tag given to newInstance when the user presses the information button.
	 */
	public interface OnInfoFragmentInteraction {
	    public void onSearchInformation(String tag);
	}

    // the fragment initialization parameters
    public static final String ARG_NAME = "name";
    public static final String ARG_ADRESS = "adress";
    public static final String ARG_TAG = "tag";
    
    /*
     *  Dialog fields and parameters
     */
    private TextView _poi_name;
    private TextView _poi_adress;
    private Button _infoBtn;
    private Button _dismissBtn;

    // Field request parameters
    private String _name;
    private String _adress;
    private String _tag;
    
    // Fragment Interaction listener
    private OnInfoFragmentInteraction mListener;
    
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param p_name POI name.
     * @param p_adress POI address.
     * @param p_tag Tag passed back when information is requested.
     * @return A new instance of fragment InfoPOIDialog.
     */
    public static InfoPOIDialog newInstance(String p_name, String p_adress, String p_tag) {
    	
        // Values go through setArguments so they are still available when the system re-creates
        // the fragment through the empty constructor.
        InfoPOIDialog fragment = new InfoPOIDialog();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, p_name);
        args.putString(ARG_ADRESS, p_adress);
        args.putString(ARG_TAG, p_tag);
        
        fragment.setArguments(args);
        return fragment;
    }
    
    public InfoPOIDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null.
        if (getArguments() != null) {
        	_name = getArguments().getString(ARG_NAME);
        	_adress = getArguments().getString(ARG_ADRESS);
        	_tag = getArguments().getString(ARG_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_info_poidialog, container);
        
        _poi_name = (TextView) view.findViewById(R.id.detailPoiName);
        _poi_adress = (TextView) view.findViewById(R.id.detailPoiAddress);
        _infoBtn = (Button) view.findViewById(R.id.dialogButtonView);
        _dismissBtn = (Button) view.findViewById(R.id.dialogButtonClose);
        
        // Only the name gets the bold font; the address keeps the layout's font.
        _poi_name.setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
        
        return view;
              
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Dialog dialog = super.onCreateDialog(savedInstanceState);
    	
        // Drops the window title bar; requestFeature has to run before the dialog's content is
        // set, which is why it happens here as the dialog is built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	
    	return dialog;
    }
        
    @Override
    public void onStart() {
    	super.onStart();
    	
        // Text and listeners are applied on every start, after onCreateView has bound the views.
        _poi_name.setText(_name);
        _poi_adress.setText(_adress);
        
        _infoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonInfoPressed(_tag);
			}
		});
        
        _dismissBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
    }
    
    public void onButtonInfoPressed(String tag) {
        // With no listener the press does nothing and the dialog stays open; with one, the
        // callback runs before the dialog is dismissed.
        if (mListener != null) {
            mListener.onSearchInformation(tag);
            dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity is not taken as the listener here; the setter below is the only way one is
        // supplied.
        super.onAttach(activity);
    }

    public void setOnInfoFragmentInteraction(OnInfoFragmentInteraction listener) {
    	mListener = listener;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener means a dialog that is re-attached ignores the information button
        // until a listener is set again.
        mListener = null;
    }

}
