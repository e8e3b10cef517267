/*
 * Checks the app's screens outside the rider's matching flow against the server: the trip list and
 * detail, the wallet and withdrawal, the account's nickname, the common address slots, sign-out,
 * the rating dialog's report and appreciate links, and refused requests. Data is set up through
 * the server's API first, finishedTrip releasing, accepting and completing a journey, and the
 * screen is then launched through the harness. An activity started from a screen is only recorded
 * by the Robolectric shadow, so a test reads the started intent, launches it itself and, where a
 * result is expected, hands the result back with receiveResult, as pickAddress does.
 */
package com.telrilor.webike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telrilor.webike.model.LoginUser;
import com.telrilor.webike.model.MapPosition;
import com.telrilor.webike.ui.activity.AppreciateActivity;
import com.telrilor.webike.ui.activity.CompleteTripDetailActivity;
import com.telrilor.webike.ui.activity.ReportActivity;
import com.telrilor.webike.ui.activity.RouteActivity;
import com.telrilor.webike.ui.activity.SetCommonAddressActivity;
import com.telrilor.webike.ui.activity.SettingAccountActivity;
import com.telrilor.webike.ui.activity.SettingActivity;
import com.telrilor.webike.ui.activity.SettingCommonAddressActivity;
import com.telrilor.webike.ui.activity.WEBikeActivity;
import com.telrilor.webike.ui.activity.WalletActivity;
import com.telrilor.webike.ui.activity.WithdrawActivity;
import com.telrilor.webike.ui.dialog.EvaluateDialog;
import com.telrilor.webike.ui.dialog.LoginDialog;
import com.telrilor.webike.ui.fragment.HomePagePassengerFragment;
import com.telrilor.webike.ui.fragment.HomePageRiderFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppHarness {
    /**
     * City code and rider position sent with each of the rider's calls in finishedTrip.
     */
    private static final String PLACE = "citycode=0755&latitude=22.5230&longitude=113.9360";

    /** A journey to the place, taken and completed by the rider through the server's API. */
    private String finishedTrip(String passenger, String rider, String to, String km) throws Exception {
        // Runs in order: release, the rider's poll of rider/mission as the app makes when
        // matching, accept, then complete; returns the order id for detail and report checks.
        String id = releaseJourney(passenger, to, km);
        call("GET", "rider/mission", rider, PLACE);
        call("POST", "journey/" + id + "/accept", rider, PLACE);
        call("POST", "journey/" + id + "/complete", rider, PLACE);
        return id;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private void waitForToast(String text) throws Exception {
        // String.valueOf turns a missing toast into the text "null" instead of throwing, and
        // contains accepts a server message inside longer text.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
    }

    /** Shows the rating dialog on a screen and clicks its link; returns the screen. */
    private Activity rate(String orderId, int link) {
        // SettingActivity only hosts the dialog; the returned activity is the one whose shadow
        // records the screen the clicked link starts.
        Activity activity = launch(SettingActivity.class);
        EvaluateDialog dialog = new EvaluateDialog(activity, "骑手", "13900000002", orderId);
        dialog.show();
        // Each link both starts its screen and closes the dialog.
        click(dialog.getWindow().getDecorView(), link);
        assertFalse(dialog.isShowing());
        return activity;
    }

    @Test
    public void tripsListShowsFinishedTripsNewestFirstAndOpensTheirDetail() throws Exception {
        String passenger = signInApp("13800000001").getString("api_token");
        String rider = signIn("13900000002").getString("api_token");
        // Two trips are finished, the first kept by id; the list shows newest first, so 欢乐谷 is row
        // 0 and the first trip is row 1.
        String first = finishedTrip(passenger, rider, "世界之窗", "4.2");
        finishedTrip(passenger, rider, "欢乐谷", "5");
        RouteActivity route = launch(RouteActivity.class);
        RecyclerView list = (RecyclerView) route.findViewById(R.id.route_rv);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("欢乐谷", text(list.getChildAt(0), R.id.destination_tv));
        assertEquals("腾讯滨海大厦", text(list.getChildAt(1), R.id.start_tv));

        // The clicked row starts the detail screen with the signed-in user's id as User_Id and the
        // row's order id as Order_Id.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(route).getNextStartedActivity();
        assertEquals(LoginUser.getInstance().getmUid(), detail.getIntExtra("User_Id", 0));
        assertEquals(first, detail.getStringExtra("Order_Id"));
        Activity trip = launch(detail, CompleteTripDetailActivity.class);
        View root = trip.getWindow().getDecorView();
        // Waiting on the price makes sure the detail has loaded before the other fields are read.
        waitFor(() -> text(root, R.id.price_tv).equals("13.4元"));
        assertEquals("腾讯滨海大厦", text(root, R.id.departure_tv));
        assertEquals("世界之窗", text(root, R.id.destination_tv));
        assertEquals("4.2公里", text(root, R.id.distance_tv));
    }

    @Test
    public void walletShowsTheBalanceAndWithdrawsWithinIt() throws Exception {
        String rider = signInApp("13900000002").getString("api_token");
        // Only the rider is signed into the app, and this trip gives the rider a balance of 13.4.
        finishedTrip(signIn("13800000001").getString("api_token"), rider, "世界之窗", "4.2");
        WalletActivity wallet = launch(WalletActivity.class);
        View screen = wallet.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.balance_tv).equals("13.4元"));

        click(screen, R.id.withdraw_tv);
        WithdrawActivity withdraw = launch(shadowOf(wallet).getNextStartedActivity(), WithdrawActivity.class);
        View form = withdraw.getWindow().getDecorView();
        // An amount of spaces counts as empty and is refused first; the account check is only
        // reached with an amount.
        type(form, R.id.withdraw_amount_et, "  ");
        type(form, R.id.withdraw_account_et, "rider@example.com");
        click(form, R.id.sure_btn);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        type(form, R.id.withdraw_amount_et, "5");
        type(form, R.id.withdraw_account_et, " ");
        click(form, R.id.sure_btn);
        assertEquals("请输入提现的支付宝账户", ShadowToast.getTextOfLatestToast());

        // 13.5 is above the 13.4 balance, so the server refuses with a message the toast contains
        // and the screen stays open.
        type(form, R.id.withdraw_amount_et, "13.5");
        type(form, R.id.withdraw_account_et, "rider@example.com");
        click(form, R.id.sure_btn);
        waitForToast("余额不足");
        assertFalse(withdraw.isFinishing());

        // The account field keeps its earlier text; 3.4 is accepted, the screen finishes, and the
        // wallet then shows 13.4 − 3.4 = 10.0元.
        type(form, R.id.withdraw_amount_et, "3.4");
        click(form, R.id.sure_btn);
        waitFor(withdraw::isFinishing);
        assertEquals("提现申请成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(screen, R.id.balance_tv).equals("10.0元"));
    }

    @Test
    public void accountSavesANewNicknameButNotAnEmptyOne() throws Exception {
        String token = signInApp("13800000001").getString("api_token");
        SettingAccountActivity account = launch(SettingAccountActivity.class);
        View root = account.getWindow().getDecorView();
        // The nickname field starts with the phone number the account signed in with.
        assertEquals("13800000001", text(root, R.id.name_et));
        type(root, R.id.name_et, " ");
        click(root, R.id.save_btn);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        // Spaces, & and # must come through unchanged, both in LoginUser and in the nickname the
        // server returns.
        type(root, R.id.name_et, "小明 & Co #7");
        click(root, R.id.save_btn);
        waitFor(account::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明 & Co #7", LoginUser.getInstance().getmNickname());
        String me = "user/" + LoginUser.getInstance().getmUid();
        assertEquals("小明 & Co #7", call("GET", me, token, null).getJSONObject("user").getString("nickname"));
    }

    /** Opens the address picker from the row, searches the keyword and picks the place at the position. */
    private void pickAddress(Activity settings, int row, String keyword, int position) throws Exception {
        // The row starts the picker for a result, which the test then launches from the recorded
        // intent.
        click(settings.getWindow().getDecorView(), row);
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity picker = launch(request, SetCommonAddressActivity.class);
        type(picker.getWindow().getDecorView(), R.id.search_et, keyword);
        ListView places = (ListView) picker.findViewById(R.id.search_result_lv);
        // The search runs on the typed keyword; the click waits until the list holds the wanted
        // position.
        waitFor(() -> places.getAdapter().getCount() > position);
        places.performItemClick(null, position, position);
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to the settings screen as its activity
        // result.
        shadowOf(settings).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void commonAddressIsPickedFromTheSearchAndSaved() throws Exception {
        SettingCommonAddressActivity settings = launch(SettingCommonAddressActivity.class);
        // Keyword 公园 at position 1 fills the first slot: the label shows the place,
        // first_set_address hides, and the place with its latitude is stored in UserPreferences.
        pickAddress(settings, R.id.first_layout, "公园", 1);
        assertEquals("大梅沙海滨公园", text(settings.getWindow().getDecorView(), R.id.first_common_address));
        assertEquals(View.GONE, settings.findViewById(R.id.first_set_address).getVisibility());
        assertEquals("大梅沙海滨公园", UserPreferences.FirstCommonAddress.getAddress().getBuildingName());
        assertEquals(22.594, UserPreferences.FirstCommonAddress.getAddress().getLatitude(), 1e-5);
    }

    @Test
    public void commonAddressSlotsStayApartAndACancelledPickChangesNothing() throws Exception {
        SettingCommonAddressActivity settings = launch(SettingCommonAddressActivity.class);
        pickAddress(settings, R.id.second_layout, "世界之窗", 0);
        click(settings.getWindow().getDecorView(), R.id.first_layout);
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        // A cancelled pick with no intent stores nothing in the first slot, while the second slot
        // keeps its place.
        shadowOf(settings).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(UserPreferences.FirstCommonAddress.getAddress());

        // A freshly launched screen shows the stored slots: the first still shows
        // first_set_address with its label hidden, the second shows 世界之窗.
        View reopened = launch(SettingCommonAddressActivity.class).getWindow().getDecorView();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.first_set_address).getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.first_common_address).getVisibility());
        assertEquals("世界之窗", text(reopened, R.id.second_common_address));
    }

    /** Sign-out leaves the rider's order polling running (a fault of HomePageRiderFragment): stops it. */
    @Test
    public void signOutClearsTheTokenResetsBothTabsAndAsksToLogIn() throws Exception {
        signInApp("13800000001");
        WEBikeActivity home = launch(WEBikeActivity.class);
        View passenger = tab(home, HomePagePassengerFragment.class);
        View rider = tab(home, HomePageRiderFragment.class);
        // After 600 ms the passenger tab is waited on until it shows its start place; the
        // destination is then handed back by hand, which enables the call button.
        advance(600);
        waitFor(() -> text(passenger, R.id.from_tv).equals("腾讯滨海大厦"));
        click(passenger, R.id.to_tv);
        Intent search = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("SearchResult", new MapPosition("世界之窗", 22.5354, 113.9736)));
        waitFor(() -> passenger.findViewById(R.id.call_rider_btn).isEnabled());
        // The rider tab starts matching on the same screen, so both tabs carry state into the
        // sign-out.
        click(rider, R.id.start_order_btn);
        assertEquals(View.GONE, rider.findViewById(R.id.start_order_btn).getVisibility());
        // An offer's countdown is running too when the user signs out.
        releaseJourney(signIn("13800000003").getString("api_token"), "世界之窗", "4.2");
        waitFor(() -> rider.findViewById(R.id.start_rob_layout).getVisibility() == View.VISIBLE);
        // Three seconds into the offer's countdown.
        advance(3000);

        SettingActivity settings = launch(SettingActivity.class);
        click(settings.getWindow().getDecorView(), R.id.sign_out_tv);
        // Runs the main looper's pending work so everything the sign-out posts is done before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        // The token becomes an empty string, the passenger tab returns to its blank destination
        // with a disabled call button, the rider tab to its start button, and the login dialog
        // shows.
        assertEquals("", UserPreferences.TokenVerify.getToken());
        assertEquals("要去哪里", text(passenger, R.id.to_tv));
        assertEquals("呼叫骑手", text(passenger, R.id.call_rider_btn));
        assertFalse(passenger.findViewById(R.id.call_rider_btn).isEnabled());
        assertEquals(View.VISIBLE, rider.findViewById(R.id.start_order_btn).getVisibility());
        assertEquals("开始接单", text(rider, R.id.start_order_btn));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Signed in again with a journey open, the rider takes no order until asked to, and then
        // gets it with a full countdown.
        signInApp("13800000001");
        // Six real seconds with an open journey pass without any offer, as matching is not started
        // again by itself.
        waitReal(6000);
        assertEquals("开始接单", text(rider, R.id.start_order_btn));
        assertEquals(View.VISIBLE, rider.findViewById(R.id.start_order_btn).getVisibility());
        click(rider, R.id.start_order_btn);
        waitFor(() -> rider.findViewById(R.id.start_rob_layout).getVisibility() == View.VISIBLE);
        // The new offer starts at 抢单20, not the 17 left at sign-out (20 − 3).
        assertEquals("抢单20", text(rider, R.id.rob_btn));
    }

    @Test
    public void reportFromTheRatingDialogReachesTheServer() throws Exception {
        String passenger = signInApp("13800000001").getString("api_token");
        String order = finishedTrip(passenger, signIn("13900000002").getString("api_token"), "世界之窗", "4.2");
        // The report link starts ReportActivity with the order id in the extra OrderId.
        Intent intent = shadowOf(rate(order, R.id.report_tv)).getNextStartedActivity();
        assertEquals(order, intent.getStringExtra("OrderId"));
        ReportActivity report = launch(intent, ReportActivity.class);
        View root = report.getWindow().getDecorView();
        // A report of spaces is refused with a toast; real text then finishes the screen with the
        // success toast.
        type(root, R.id.report_et, "  ");
        click(root, R.id.send_btn);
        assertEquals("请输入举报内容", ShadowToast.getTextOfLatestToast());

        type(root, R.id.report_et, "骑手超速");
        click(root, R.id.send_btn);
        waitFor(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appreciateOpensFromTheRatingDialogAndGoesBack() throws Exception {
        // The order id only goes to the dialog; the test checks that the like link opens
        // AppreciateActivity and that its back image finishes it.
        Intent intent = shadowOf(rate("1", R.id.like_tv)).getNextStartedActivity();
        assertEquals(AppreciateActivity.class.getName(), intent.getComponent().getClassName());
        AppreciateActivity appreciate = launch(intent, AppreciateActivity.class);
        click(appreciate.getWindow().getDecorView(), R.id.back_img);
        assertTrue(appreciate.isFinishing());
    }

    @Test
    public void refusedRequestsShowTheServersMessageAndKeepTheScreen() throws Exception {
        signInApp("13800000001");
        // The server refuses order 99 with its message, the toast shows it, and the report screen
        // stays open.
        Activity report = launch(new Intent(app, ReportActivity.class).putExtra("OrderId", "99"), ReportActivity.class);
        type(report.getWindow().getDecorView(), R.id.report_et, "骑手超速");
        click(report.getWindow().getDecorView(), R.id.send_btn);
        waitForToast("订单不存在");
        assertFalse(report.isFinishing());

        // With an unknown token the server refuses the save: the toast carries its message, the
        // screen stays, and LoginUser keeps the old nickname.
        UserPreferences.TokenVerify.setToken("expired");
        SettingAccountActivity account = launch(SettingAccountActivity.class);
        type(account.getWindow().getDecorView(), R.id.name_et, "Rider_7");
        click(account.getWindow().getDecorView(), R.id.save_btn);
        waitForToast("请先登录");
        assertFalse(account.isFinishing());
        assertEquals("13800000001", LoginUser.getInstance().getmNickname());
    }
}
