/*
 * Drives the rider tab of the home screen against the server: passengers release journeys through
 * the API, the tab's start button switches to a matching layout that polls for offers, an offer
 * shows its route with a countdown on the grab button, and a grabbed journey turns the start
 * button into the arrival button until completion or cancellation. The helpers share the fields:
 * openRider, or a test's own launch, must set mActivity and mTab before visible, confirmArrival or
 * guide run, and release stores the passenger's token and id that later API calls use.
 */
package com.telrilor.webike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.telrilor.webike.network.RequestUtil.WEBikeRequestQueue;
import com.telrilor.webike.ui.activity.WEBikeActivity;
import com.telrilor.webike.ui.dialog.LoginDialog;
import com.telrilor.webike.ui.dialog.RemindPayDialog;
import com.telrilor.webike.ui.fragment.HomePageRiderFragment;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RiderTest extends AppHarness {
    /** 世界之窗, the destination of the passenger's journeys. */
    private static final double DEST_LAT = 22.5354;
    private static final double DEST_LON = 113.9736;
    private static final String GUIDE_TEXT = "送达乘客后，点击这里完成行程";

    private WEBikeActivity mActivity;
    private View mTab;
    private int mRiderId;
    /**
     * Token of the passenger from the latest release; each release overwrites it, so API calls
     * made as the passenger use whoever released last.
     */
    private String mPassenger;
    private int mPassengerId;

    /** Opens the home screen signed in as the rider. */
    private void openRider() throws Exception {
        // Signs the app itself in, unlike the signIn used for passengers and other riders; the
        // user id is kept to read the rider's balance back from the server.
        mRiderId = signInApp("13900000002").getJSONObject("user").getInt("id");
        mActivity = launch(WEBikeActivity.class);
        mTab = tab(mActivity, HomePageRiderFragment.class);
    }

    /** A passenger releases a journey from the rider's place to 世界之窗; returns its order id. */
    private String release(String phone) throws Exception {
        JSONObject login = signIn(phone);
        mPassenger = login.getString("api_token");
        mPassengerId = login.getJSONObject("user").getInt("id");
        return releaseJourney(mPassenger, "世界之窗", "4.2");
    }

    /** A rider (not the app's) takes the journey through the server's API. */
    private void acceptByOther(String phone, String orderId) throws Exception {
        String rider = signIn(phone).getString("api_token");
        // Once this succeeds the journey is no longer open, so a later grab from the app is
        // refused, as grabReportsTakenOrCancelledAndGoesBackToPolling checks.
        call("POST", "journey/" + orderId + "/accept", rider, "latitude=22.5226&longitude=113.9353&citycode=0755");
    }

    private boolean visible(int id) {
        // findViewById returns null for an id outside mTab, which makes this throw, so it only
        // fits views of the rider tab.
        return mTab.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void waitForOffer() throws Exception {
        waitFor(() -> visible(R.id.start_rob_layout));
    }

    /** The start button's second meaning: confirms the arrival in ArriveDialog. */
    private void confirmArrival() {
        // While a journey runs, the start button opens the arrival dialog instead of starting to
        // match, so sure_btn can only be found in the latest dialog after this click.
        click(mTab, R.id.start_order_btn);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sure_btn);
    }

    /** The guide's content views over the activity's window. */
    private ArrayList<View> guide() {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects every view in the window whose text contains GUIDE_TEXT,
        // ignoring case, so an empty list means no guide is shown.
        mActivity.getWindow().getDecorView().findViewsWithText(found, GUIDE_TEXT, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void offerCountsDownWithItsRouteAndRunsOutBackToPolling() throws Exception {
        openRider();
        release("13800000001");
        click(mTab, R.id.start_order_btn);
        assertTrue(visible(R.id.start_match_layout));
        assertFalse(visible(R.id.start_order_btn));
        // The offer, its start and end markers and the route overlay's own two at the end.
        waitFor(() -> visible(R.id.start_rob_layout) && markersAt(mTab, DEST_LAT, DEST_LON) == 2);
        assertFalse(visible(R.id.start_match_layout));
        // The countdown starts at 20 and counts whole seconds: 1000 ms later the label reads 抢单19.
        assertEquals("抢单20", text(mTab, R.id.rob_btn));
        assertEquals("腾讯滨海大厦", text(mTab, R.id.from_tv));
        assertEquals("世界之窗", text(mTab, R.id.to_tv));
        assertEquals("13.4元", text(mTab, R.id.expenses_count_tv));
        advance(1000);
        assertEquals("抢单19", text(mTab, R.id.rob_btn));

        // 1 s plus 20 s makes 21 s, past the 20 s countdown, so the offer lapses: the tab returns
        // to matching and the route markers are removed.
        advance(20000);
        assertTrue(visible(R.id.start_match_layout));
        assertFalse(visible(R.id.start_rob_layout));
        assertEquals(0, markersAt(mTab, DEST_LAT, DEST_LON));
        // Polling again: the journey, still open, is offered anew with a full countdown.
        waitForOffer();
        assertEquals("抢单20", text(mTab, R.id.rob_btn));

        // Giving the offer up stops the countdown and shows the start button again.
        click(mTab, R.id.cancel_rob_btn);
        assertTrue(visible(R.id.start_order_btn));
        assertFalse(visible(R.id.start_rob_layout));
        // Two more seconds leave the label at 抢单20, so no countdown keeps running after the offer
        // is given up.
        advance(2000);
        assertEquals("抢单20", text(mTab, R.id.rob_btn));

        // Closed while polling, the home screen leaves no poller behind.
        click(mTab, R.id.start_order_btn);
        // A one-element array, because a lambda may only read effectively final locals; it counts
        // finished requests whose URL contains rider/mission.
        final int[] polls = {0};
        // The listener sits on the app's shared request queue, so it sees every request the app
        // finishes from here on.
        WEBikeRequestQueue.getInstance(app).getRequestQueue().addRequestFinishedListener(
                request -> polls[0] += request.getUrl().contains("rider/mission") ? 1 : 0);
        close(mActivity);
        // Real time passes here, not advance; six seconds with no finished poll show the poller
        // stopped with the screen.
        waitReal(6000);
        assertEquals(0, polls[0]);
    }

    @Test
    public void grabShowsTheGuideAndArrivingNearCompletesAndRates() throws Exception {
        openRider();
        release("13800000001");
        click(mTab, R.id.start_order_btn);
        waitForOffer();
        click(mTab, R.id.rob_btn);
        waitFor(() -> text(mTab, R.id.start_order_btn).equals("已到达目的地"));
        assertFalse(visible(R.id.start_rob_layout));
        // The first grab records in preferences that the guide was shown and puts exactly one
        // guide view over the window; clicking that view removes it.
        assertTrue(UserPreferences.HasRiderGuide.getRiderGuide());
        assertEquals(1, guide().size());
        guide().get(0).performClick();
        assertEquals(0, guide().size());

        // Still at the pickup place, the arrival is refused with a distance toast and the trip
        // goes on.
        confirmArrival();
        waitFor(() -> ShadowToast.showedToast("距离目的地好像还有点距离"));
        assertEquals("已到达目的地", text(mTab, R.id.start_order_btn));

        setLocation(DEST_LAT, DEST_LON);
        advance(5000);
        confirmArrival();
        // Near the destination the arrival completes: the tab resets, the pay reminder shows, the
        // server marks the journey finished and the rider's balance holds the 13.4 fare the offer
        // showed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RemindPayDialog);
        assertEquals("开始接单", text(mTab, R.id.start_order_btn));
        assertTrue(call("GET", "passenger/unpaid", mPassenger, null).getBoolean("has_finished"));
        assertEquals(13.4, call("GET", "user/" + mRiderId, mPassenger, null).getJSONObject("user").getDouble("balance"), 0);

        // The latest dialog is the pay reminder; a rating of 3 sent through complete_btn is read
        // back as the passenger's credits of 3.0.
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.rc_rate)).setRating(3);
        rating.findViewById(R.id.complete_btn).performClick();
        waitFor(() -> ShadowToast.showedToast("评价成功"));
        assertEquals(3.0, call("GET", "user/" + mPassengerId, mPassenger, null).getJSONObject("user").getDouble("credits"), 0);
    }

    @Test
    public void passengerCancelDuringTheTripResetsTheRider() throws Exception {
        // The guide was shown on an earlier grab: this one doesn't show it again.
        UserPreferences.HasRiderGuide.setRiderGuide(true);
        openRider();
        String orderId = release("13800000001");
        click(mTab, R.id.start_order_btn);
        waitForOffer();
        click(mTab, R.id.rob_btn);
        waitFor(() -> text(mTab, R.id.start_order_btn).equals("已到达目的地"));
        assertEquals(0, guide().size());

        // The passenger cancels through the API and the app resets the tab with a toast without
        // any click.
        call("POST", "journey/" + orderId + "/cancel", mPassenger, null);
        waitFor(() -> text(mTab, R.id.start_order_btn).equals("开始接单"));
        assertTrue(ShadowToast.showedToast("乘客取消行程"));
        assertFalse(visible(R.id.start_end_layout));
    }

    @Test
    public void grabReportsTakenOrCancelledAndGoesBackToPolling() throws Exception {
        // Started before the first fix, the polling waits for one.
        noLocation();
        openRider();
        String first = release("13800000001");
        click(mTab, R.id.start_order_btn);
        // Six real seconds without a fix leave the tab matching and no offer appears; the first
        // fix then lets the offer come.
        waitReal(6000);
        assertTrue(visible(R.id.start_match_layout));
        setLocation(HOME_LAT, HOME_LON);
        advance(5000);
        waitForOffer();
        // Another rider takes the journey between the offer and the grab, so the grab is refused
        // with a toast and the tab goes back to matching.
        acceptByOther("13900000003", first);
        click(mTab, R.id.rob_btn);
        waitFor(() -> ShadowToast.showedToast("手慢了，订单已被抢"));
        assertTrue(visible(R.id.start_match_layout));
        assertFalse(visible(R.id.start_rob_layout));

        // This release overwrites mPassenger with the second passenger's token, so the cancel
        // below is made by the journey's own passenger.
        String second = release("13800000004");
        waitForOffer();
        call("POST", "journey/" + second + "/cancel", mPassenger, null);
        click(mTab, R.id.rob_btn);
        waitFor(() -> ShadowToast.showedToast("乘客取消了订单"));
        assertTrue(visible(R.id.start_match_layout));
        assertFalse(visible(R.id.start_rob_layout));
        // The next offer after a refused grab starts again from a full countdown of 20.
        assertEquals("抢单20", text(mTab, R.id.rob_btn));
    }

    @Test
    public void riderWithAnUnfinishedJourneyGetsItBackOnStart() throws Exception {
        // The same rider the app signs in as takes this journey through the API first, so the app
        // finds an unfinished trip on launch.
        acceptByOther("13900000002", release("13800000001"));
        // The trip comes back before the first fix, which the arrival then waits for.
        noLocation();
        openRider();
        // The restored trip also moves the home screen to tab index 1, and the pager item and
        // rider radio button both agree with it.
        waitFor(() -> text(mTab, R.id.start_order_btn).equals("已到达目的地") && Constants.CURRENT_HOMEPAGE_TAB == 1);
        assertEquals(1, ((ViewPager) mActivity.findViewById(R.id.fragment_homepage_view_pager)).getCurrentItem());
        assertTrue(((RadioButton) mActivity.findViewById(R.id.fragment_homepage_rider_radio_btn)).isChecked());
        assertEquals("世界之窗", text(mTab, R.id.to_tv));
        // With no fix yet the arrival cannot be checked, so a locating toast shows instead; the
        // next fix then puts exactly one marker at its position.
        confirmArrival();
        waitFor(() -> ShadowToast.showedToast("定位中，稍后再试..."));
        setLocation(22.5300, 113.9500);
        advance(5000);
        assertEquals(1, markersAt(mTab, 22.5300, 113.9500));
    }

    @Test
    public void completingATripThePassengerCancelledShowsNoRating() throws Exception {
        String orderId = release("13800000001");
        acceptByOther("13900000002", orderId);
        openRider();
        waitFor(() -> text(mTab, R.id.start_order_btn).equals("已到达目的地"));
        // Cancelled by the passenger while running, the trip still completes at the destination
        // with a cancellation toast, a reset tab, no pay reminder and a balance left at 0.
        call("POST", "journey/" + orderId + "/cancel", mPassenger, null);
        setLocation(DEST_LAT, DEST_LON);
        advance(5000);
        confirmArrival();
        waitFor(() -> ShadowToast.showedToast("乘客已经取消订单"));
        assertEquals("开始接单", text(mTab, R.id.start_order_btn));
        assertFalse(ShadowDialog.getLatestDialog() instanceof RemindPayDialog);
        assertEquals(0, call("GET", "user/" + mRiderId, mPassenger, null).getJSONObject("user").getDouble("balance"), 0);
    }

    @Test
    public void startSignedOutAsksToLogIn() throws Exception {
        // No sign-in here, so mTab comes from this launch rather than openRider, and the start
        // click opens the login dialog instead of matching.
        mActivity = launch(WEBikeActivity.class);
        mTab = tab(mActivity, HomePageRiderFragment.class);
        click(mTab, R.id.start_order_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertFalse(visible(R.id.start_match_layout));
    }
}
