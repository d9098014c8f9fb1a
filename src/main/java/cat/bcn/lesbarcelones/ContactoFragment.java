/*
 * Shows the contact screen. onCreate records a menu analytics event. onCreateView inflates the
 * layout, applies the regular font to the description and wires four buttons. Each button records
 * its own analytics event and then opens a social or web address through launchWeb.
 */
package cat.bcn.lesbarcelones;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.bcn.lesbarcelones.Core.CustomApplication;

public class ContactoFragment extends BaseFragment {
    public static final String TAG = "ContactoFragment";

    private static final String FACEBOOK_URL = "https://www.facebook.com/city.example";
    private static final String TUITTER_URL = "https://www.twitter.com/city_example";
    private static final String INSTAGRAM_URL = "http://instagram.com/city_example";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomApplication application = (CustomApplication) getActivity().getApplication();
        application.trackEvent("Menú", "Contacte");
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.contacto_fragment, container, false);
        TextView tv = (TextView) v.findViewById(R.id.contacto_desc_tv);
        tv.setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));

        // Every button repeats the same two steps: it logs the network's name under the "Contacte"
        // category, and then it opens the matching address.
        v.findViewById(R.id.contacto_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomApplication application = (CustomApplication) getActivity().getApplication();
                application.trackEvent("Contacte", "Facebook");

                launchWeb(FACEBOOK_URL);
            }
        });

        v.findViewById(R.id.contacto_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomApplication application = (CustomApplication) getActivity().getApplication();
                application.trackEvent("Contacte", "Twitter");

                launchWeb(TUITTER_URL);
            }
        });

        v.findViewById(R.id.contacto_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomApplication application = (CustomApplication) getActivity().getApplication();
                application.trackEvent("Contacte", "Instagram");

                launchWeb(INSTAGRAM_URL);
            }
        });

        v.findViewById(R.id.contacto_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomApplication application = (CustomApplication) getActivity().getApplication();
                application.trackEvent("Contacte", "Web");

                // Unlike the three social links, the web address is read from a string resource
                // rather than a constant, so it can differ between resource sets.
                launchWeb(getString(R.string.web));
            }
        });
        // The action bar is reset and retitled each time the view is created, so it matches this
        // screen whenever the fragment is shown again.
        restoreActionBar();
        setActionBarTitle(getString(R.string.contacto));
        return v;
    }

    /**
     * Hands the address to whatever installed app handles ACTION_VIEW, such as a browser or the
     * network's own app.
     */
    private void launchWeb(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

}
