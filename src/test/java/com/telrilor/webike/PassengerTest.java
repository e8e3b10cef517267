package com.telrilor.webike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telrilor.webike.model.MapPosition;
import com.telrilor.webike.ui.activity.WEBikeActivity;
import com.telrilor.webike.ui.fragment.HomePagePassengerFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PassengerTest extends AppHarness {

    private WEBikeActivity mActivity;
    private View mTab;

    /** Opens the home screen and waits for the pick-up label that the first fix brings. */
    private void openHome() throws Exception {
        mActivity = launch(WEBikeActivity.class);
        mTab = tab(mActivity, HomePagePassengerFragment.class);
        advance(600);
        waitFor(() -> text(mTab, R.id.from_tv).equals("腾讯滨海大厦"));
    }

    /** Picks 世界之窗 as the destination, as the search screen returns it. */
    private void pickDestination() throws Exception {
        click(mTab, R.id.to_tv);
        Intent search = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("SearchResult", new MapPosition("世界之窗", 22.5354, 113.9736));
        shadowOf(mActivity).receiveResult(search, Activity.RESULT_OK, result);
        waitFor(() -> text(mTab, R.id.passenger_expenses_count).endsWith("元"));
    }

    @Test
    public void firstFixFillsThePickUpAndShowsRidersOnDuty() throws Exception {
        String rider = signIn("13900000002").getString("api_token");
        call("GET", "rider/mission", rider, "citycode=0755&latitude=22.5230&longitude=113.9360");
        openHome();
        advance(5000);
        waitFor(() -> markersAt(mTab, 22.5230, 113.9360) == 1);
    }

    @Test
    public void callARiderFollowsTheTripToPayment() throws Exception {
        signInApp("13800000001");
        String rider = signIn("13900000002").getString("api_token");
        openHome();
        pickDestination();
        click(mTab, R.id.call_rider_btn);
        waitFor(() -> text(mTab, R.id.call_rider_btn).equals("取消"));
        assertEquals("正在呼叫", text(mTab, R.id.location_center_tv));

        JSONObject offer = call("GET", "rider/mission", rider, "citycode=0755&latitude=22.5230&longitude=113.9360");
        String orderId = offer.getJSONObject("journey").getString("order_id");
        call("POST", "journey/" + orderId + "/accept", rider, "latitude=22.5230&longitude=113.9360&citycode=0755");
        waitFor(() -> text(mTab, R.id.call_rider_btn).equals("取消行程"));
        assertEquals(View.VISIBLE, mTab.findViewById(R.id.trip_message_layout).getVisibility());
        assertEquals("13900000002", text(mTab, R.id.passenger_name));

        call("POST", "journey/" + orderId + "/complete", rider, "latitude=22.5354&longitude=113.9736&citycode=0755");
        waitFor(() -> text(mTab, R.id.call_rider_btn).equals("请支付费用"));
        assertEquals("已到达目的地", text(mTab, R.id.location_center_tv));
    }

    @Test
    public void cancellingACallBeforeAcceptanceGoesBackToCalling() throws Exception {
        signInApp("13800000001");
        openHome();
        pickDestination();
        click(mTab, R.id.call_rider_btn);
        waitFor(() -> text(mTab, R.id.call_rider_btn).equals("取消"));
        click(mTab, R.id.call_rider_btn);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sure_btn);
        waitFor(() -> text(mTab, R.id.call_rider_btn).equals("呼叫骑手"));
        String rider = signIn("13900000002").getString("api_token");
        assertTrue(!call("GET", "rider/mission", rider, "citycode=0755&latitude=22.5230&longitude=113.9360").getBoolean("hasMission"));
    }
}
