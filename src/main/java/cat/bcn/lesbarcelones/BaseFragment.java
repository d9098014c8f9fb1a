/*
 * Base fragment that sets up the list and map options menu and the action bar title and style for
 * the screens built on it. onCreateOptionsMenu uses the activity's inflater and enables only the
 * second item. setActionBarTitle falls back to the district title at position and renders it with
 * a custom typeface. restoreActionBar resets the bar to a white, titled, up-enabled bar. Both
 * helpers cast the host activity to ActionBarActivity.
 */
package cat.bcn.lesbarcelones;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;

import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.TypefaceSpan;

public class BaseFragment extends Fragment {

    /**
     * Index into SingletonApp.getLstDistritos(), read only when setActionBarTitle gets an empty
     * title.
     */
    protected int position;

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.list_map_menu, menu);
        // Assumes the inflated menu has at least two items; item 0 is disabled and item 1 enabled.
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(true);

        menu.getItem(0).setIcon(R.drawable.ic_action_view_as_list_on);
        menu.getItem(1).setIcon(R.drawable.ic_action_map);

        super.onCreateOptionsMenu(menu,menuInflater);
    }

    protected void setActionBarTitle(String title) {

        // An empty title becomes the title of the district at position; if the district list is
        // null, the title stays empty.
        if (title.equalsIgnoreCase("")) {
            title = SingletonApp.INSTANCE.getLstDistritos() != null ? SingletonApp.INSTANCE.getLstDistritos().get(position).getTitle() : title;
        }

        SpannableString s = new SpannableString(title);
        // The span covers the whole string, from 0 to its length.
        s.setSpan(new TypefaceSpan(getActivity(), "bebas_neue_bold.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(s);
    }

    protected void restoreActionBar() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false); // disable a custom view inside the actionbar
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true); // show the title in the action bar
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((ActionBarActivity)getActivity()).getSupportActionBar().setIcon(android.R.color.transparent);
    }
}
