package com.telrilor.webike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.NavigationView;

import com.telrilor.webike.ui.activity.WEBikeActivity;
import com.telrilor.webike.ui.fragment.HomePagePassengerFragment;
import com.telrilor.webike.ui.fragment.HomePageRiderFragment;

import org.junit.Test;

public class HomeScreenTest extends AppHarness {

    @Test
    public void startsWithBothTabsAndTheStoredUser() throws Exception {
        signInApp("13800000001");
        WEBikeActivity activity = launch(WEBikeActivity.class);
        assertNotNull(activity.getSupportFragmentManager().getFragments());
        boolean passenger = false;
        boolean rider = false;
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            passenger |= fragment instanceof HomePagePassengerFragment;
            rider |= fragment instanceof HomePageRiderFragment;
        }
        assertEquals(true, passenger && rider);
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigation_view);
        assertEquals("13800000001", text(navigation.getHeaderView(0), R.id.user_name_tv));
    }
}
