package cat.bcn.lesbarcelones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashReachesHomeWithTwoFeaturedPoisAndTheTenDistricts() throws Exception {
        MainActivity main = AppDriver.firstRun(-1);
        View home = AppDriver.fragment(main, "HomeFragment").getView();
        String left = ((TextView) home.findViewById(R.id.home_destacados_left).findViewById(R.id.home_random_name_tv)).getText().toString();
        String right = ((TextView) home.findViewById(R.id.home_destacados_right).findViewById(R.id.home_random_name_tv)).getText().toString();
        assertNotEquals("", left);
        assertNotEquals(left, right);
        assertEquals(10, ((ViewGroup) home.findViewById(R.id.list_distritos)).getChildCount());
    }
}
