/*
 * Exercises the passenger tab and its search screens, mixing clicks in the app with direct API
 * calls that play the rider's phone. The rider's calls (mission, accept, complete) create or move
 * journeys on the server. The tab picks these changes up through its polling, so the checks wait
 * on button texts with waitFor. Activities started for a result are not run on their own: tests
 * either hand a result back with receiveResult, or launch the started intent themselves and
 * forward its result intent.
 */
package com.telrilor.webike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.telrilor.webike.model.MapPosition;
import com.telrilor.webike.network.RequestUtil.WEBikeRequestQueue;
import com.telrilor.webike.ui.activity.SearchDestinationActivity;
import com.telrilor.webike.ui.activity.SetCommonAddressActivity;
import com.telrilor.webike.ui.activity.WEBikeActivity;
import com.telrilor.webike.ui.fragment.HomePagePassengerFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PassengerTest extends AppHarness {

    private WEBikeActivity mActivity;
    private View mTab;

    /** Opens the home screen and waits for the pick-up label that the first fix brings. */
    private void openHome() throws Exception {
        mActivity = launch(WEBikeActivity.class);
        mTab = tab(mActivity, HomePagePassengerFragment.class);
        // Moving the looper clock delivers the first fix; waitFor then idles the looper until the
        // pick-up label reads the device's place.
        advance(600);
        waitFor(() -> text(mTab, R.id.from_tv).equals("腾讯滨海大厦"));
    }

    /** Picks 世界之窗 as the destination, as the search screen returns it. */
    private void pickDestination() throws Exception {
        click(mTab, R.id.to_tv);
        Intent search = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // These coordinates match the destination that releaseJourney sends, and the tests expect
        // the tab to show 4.2 km for this pick.
        Intent result = new Intent().putExtra("SearchResult", new MapPosition("世界之窗", 22.5354, 113.9736));
        shadowOf(mActivity).receiveResult(search, Activity.RESULT_OK, result);
        waitFor(() -> text(mTab, R.id.passenger_expenses_count).endsWith("元"));
    }

    /**
     * A journey from the device's place to 世界之窗 that the passenger released and the rider
     * accepted, and finished too when asked; returns its order id.
     */
    private String acceptedJourney(String passenger, String rider, boolean finished) throws Exception {
        String orderId = releaseJourney(passenger, "世界之窗", "4.2");
        String where = "latitude=22.5230&longitude=113.9360&citycode=0755";
        // Asking for a mission from a point near the pick-up comes before the accept, and the
        // complete call uses the destination's coordinates.
        call("GET", "rider/mission", rider, where);
        call("POST", "journey/" + orderId + "/accept", rider, where);
        if (finished) {
            call("POST", "journey/" + orderId + "/complete", rider, "latitude=22.5354&longitude=113.9736&citycode=0755");
        }
        return orderId;
    }

    @Test
    public void firstFixFillsThePickUpAndShowsRidersOnDuty() throws Exception {
        String rider = signIn("13900000002").getString("api_token");
        // The mission request puts this rider on the server's duty list at a point close to the
        // device. After five seconds of looper time, the tab shows one marker at exactly that
        // point.
        call("GET", "rider/mission", rider, "citycode=0755&latitude=22.5230&longitude=113.9360");
        openHome();
        advance(5000);
        waitFor(() -> markersAt(mTab, 22.5230, 113.9360) == 1);
    }

    @Test
    public void searchListsPlacesAndReturnsThePick() throws Exception {
        openHome();
        click(mTab, R.id.to_tv);
        Intent started = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // The search screen is launched from the very intent the tab started, so it gets whatever
        // extras the tab passed.
        SearchDestinationActivity search = launch(started, SearchDestinationActivity.class);
        final ListView results = (ListView) search.findViewById(R.id.search_result_lv);
        ((EditText) search.findViewById(R.id.search_et)).setText("世界");
        // Typing starts a place search; the wait ends on the single match.
        waitFor(() -> results.getCount() == 1);
        results.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        // The search screen's result intent is handed back to the home screen by hand.
        shadowOf(mActivity).receiveResult(started, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("世界之窗", text(mTab, R.id.to_tv));
    }

    @Test
    public void anEmptyCommonAddressIsPickedSavedAndShown() throws Exception {
        // Launched with this search type, the search screen shows the common-address slots. An
        // empty first slot opens the address picker instead of picking a place.
        Intent intent = new Intent(app, SearchDestinationActivity.class).putExtra("SearchType", "SearchDestination");
        SearchDestinationActivity search = launch(intent, SearchDestinationActivity.class);
        click(search.getWindow().getDecorView(), R.id.first_common_address);
        Intent started = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(SetCommonAddressActivity.class.getName(), started.getComponent().getClassName());
        SetCommonAddressActivity picker = launch(started, SetCommonAddressActivity.class);
        final ListView results = (ListView) picker.findViewById(R.id.search_result_lv);
        ((EditText) picker.findViewById(R.id.search_et)).setText("深圳大学");
        waitFor(() -> results.getCount() == 1);
        results.performItemClick(null, 0, 0);
        shadowOf(search).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The picked place shows in the slot and is saved to preferences as the first common
        // address.
        assertEquals("深圳大学", text(search.getWindow().getDecorView(), R.id.building_tv_fir));
        assertEquals("深圳大学", UserPreferences.FirstCommonAddress.getAddress().getBuildingName());
    }

    @Test
    public void startAndDestinationGiveTheDistanceAndTheServersPrice() throws Exception {
        openHome();
        pickDestination();
        assertEquals("(全程约4.2公里)", text(mTab, R.id.passenger_trip_distance));
        // The price is fetched from the server for the same 4.2 km and compared as text with the
        // tab's fare.
        String price = call("GET", "journey/price", null, "distance=4.2").getString("price");
        assertEquals(price + "元", text(mTab, R.id.passenger_expenses_count));
        assertTrue(mTab.findViewById(R.id.call_rider_btn).isEnabled());
    }

    @Test
    public void callARiderFollowsTheTripToPayment() throws Exception {
        signInApp("13800000001");
        String rider = signIn("13900000002").getString("api_token");
        // Before any fix, the pick-up is searched for, and the call waits for the fix.
        noLocation();
        mActivity = launch(WEBikeActivity.class);
        mTab = tab(mActivity, HomePagePassengerFragment.class);
        click(mTab, R.id.from_tv);
        Intent start = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("SearchResult", new MapPosition("腾讯滨海大厦", 22.5226, 113.9353));
        shadowOf(mActivity).receiveResult(start, Activity.RESULT_OK, result);
        advance(2000);
        pickDestination();
        click(mTab, R.id.call_rider_btn);
        // Without a fix the call is refused with a toast, and the button keeps its 呼叫骑手 label.
        assertEquals("定位中，稍后再试...", ShadowToast.getTextOfLatestToast());
        assertEquals("呼叫骑手", text(mTab, R.id.call_rider_btn));
        setLocation(HOME_LAT, HOME_LON);
        // Once a location is set, five seconds of looper time deliver a fix, and the second call
        // goes through.
        advance(5000);
        click(mTab, R.id.call_rider_btn);
        waitFor(() -> text(mTab, R.id.call_rider_btn).equals("取消"));
        assertEquals("正在呼叫", text(mTab, R.id.location_center_tv));

        JSONObject offer = call("GET", "rider/mission", rider, "citycode=0755&latitude=22.5230&longitude=113.9360");
        // The rider's mission request returns the released journey, and its order id drives the
        // accept and complete calls.
        String orderId = offer.getJSONObject("journey").getString("order_id");
        call("POST", "journey/" + orderId + "/accept", rider, "latitude=22.5230&longitude=113.9360&citycode=0755");
        // Acceptance reaches the tab through its polling: the button turns to 取消行程, and the trip
        // panel shows the rider's phone.
        waitFor(() -> text(mTab, R.id.call_rider_btn).equals("取消行程"));
        assertEquals(View.VISIBLE, mTab.findViewById(R.id.trip_message_layout).getVisibility());
        assertEquals("13900000002", text(mTab, R.id.passenger_name));

        call("POST", "journey/" + orderId + "/complete", rider, "latitude=22.5354&longitude=113.9736&citycode=0755");
        // After completion the tab asks for payment, and its centre label reads 已到达目的地.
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
        // Clicking 取消 again opens a confirm dialog. After sure_btn the journey is cancelled on the
        // server, so a rider's mission request finds nothing.
        click(mTab, R.id.call_rider_btn);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sure_btn);
        waitFor(() -> text(mTab, R.id.call_rider_btn).equals("呼叫骑手"));
        String rider = signIn("13900000002").getString("api_token");
        assertTrue(!call("GET", "rider/mission", rider, "citycode=0755&latitude=22.5230&longitude=113.9360").getBoolean("hasMission"));
    }

    @Test
    public void walletPaymentResetsAndTheRatingReachesTheRider() throws Exception {
        String passenger = signInApp("13800000001").getString("api_token");
        JSONObject rider = signIn("13900000002");
        // The journey is finished on the server before the app starts, so the first open of the
        // home screen finds it unpaid.
        acceptedJourney(passenger, rider.getString("api_token"), true);
        openHome();
        waitFor(() -> text(mTab, R.id.call_rider_btn).equals("请支付费用"));
        click(mTab, R.id.call_rider_btn);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.payment_type_wallet);
        // Wallet payment returns the button to 呼叫骑手 and leaves an evaluation dialog that names the
        // rider.
        waitFor(() -> text(mTab, R.id.call_rider_btn).equals("呼叫骑手"));
        View evaluate = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("13900000002", text(evaluate, R.id.user_name_tv));
        ((RatingBar) evaluate.findViewById(R.id.rc_rate)).setRating(3);
        click(evaluate, R.id.complete_btn);
        int riderId = rider.getJSONObject("user").getInt("id");
        // The rating of 3 becomes the rider's credits on the server; the answer arrives
        // asynchronously, so the check polls for it.
        waitFor(() -> call("GET", "user/" + riderId, passenger, null).getJSONObject("user").getDouble("credits") == 3);
        // Started again, the home screen finds no unpaid trip: the rating settled it.
        final boolean[] checked = {false};
        // The listener records that the unpaid check finished on the app's request queue, so the
        // last assertion is not read before that answer arrives.
        WEBikeRequestQueue.getInstance(app).getRequestQueue().addRequestFinishedListener(
                request -> checked[0] |= request.getUrl().contains("passenger/unpaid"));
        openHome();
        waitFor(() -> checked[0]);
        assertEquals("呼叫骑手", text(mTab, R.id.call_rider_btn));
    }

    @Test
    public void weChatAndAlipayAnswerUnpaid() throws Exception {
        String passenger = signInApp("13800000001").getString("api_token");
        acceptedJourney(passenger, signIn("13900000002").getString("api_token"), true);
        openHome();
        waitFor(() -> text(mTab, R.id.call_rider_btn).equals("请支付费用"));
        // Both the WeChat and the Alipay rows must report 支付失败 and leave the tab asking for
        // payment. Toasts are reset for each row, so the wait only sees that row's toast.
        for (int row : new int[]{R.id.payment_type_wechat, R.id.payment_type_alipay}) {
            ShadowToast.reset();
            click(mTab, R.id.call_rider_btn);
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), row);
            waitFor(() -> ShadowToast.showedToast("支付失败"));
            assertEquals("请支付费用", text(mTab, R.id.call_rider_btn));
        }
    }

    @Test
    public void signingInRestoresTheAcceptedTrip() throws Exception {
        // Signed in through the API only, so the app starts signed out; the accepted trip can
        // appear only after logging in through the dialog.
        String passenger = signIn("13800000001").getString("api_token");
        acceptedJourney(passenger, signIn("13900000002").getString("api_token"), false);
        openHome();
        click(mActivity.getWindow().getDecorView(), R.id.drawer_operation_img);
        View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) login.findViewById(R.id.phone_et)).setText("13800000001");
        click(login, R.id.get_verify_code_btn);
        waitFor(() -> server.verifyCode("13800000001") != null);
        ((EditText) login.findViewById(R.id.verify_code_et)).setText(server.verifyCode("13800000001"));
        click(login, R.id.login_btn);
        // Logging in alone brings the trip back: the button turns to 取消行程 and the panel shows the
        // rider's phone.
        waitFor(() -> text(mTab, R.id.call_rider_btn).equals("取消行程"));
        assertEquals(View.VISIBLE, mTab.findViewById(R.id.trip_message_layout).getVisibility());
        assertEquals("13900000002", text(mTab, R.id.passenger_name));
    }
}
