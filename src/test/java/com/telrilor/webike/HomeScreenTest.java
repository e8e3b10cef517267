/*
 * Drives the home screen through the harness: each test launches WEBikeActivity, clicks its views,
 * types into dialogs, and checks texts, toasts, started intents, the drawer and the pager's page.
 * Server answers and location fixes arrive only as the main looper runs. Steps therefore alternate
 * with advance, which moves the looper clock, and waitFor, which idles the looper until a
 * condition holds. Some tests also call the server's API directly, as another phone would, to set
 * up or check state the screen cannot show. openHome must run before callRider, because callRider
 * clicks in the passenger tab that openHome stores in mTab.
 */
package com.telrilor.webike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;

import com.telrilor.webike.model.LoginUser;
import com.telrilor.webike.model.MapPosition;
import com.telrilor.webike.ui.activity.WEBikeActivity;
import com.telrilor.webike.ui.dialog.LoginDialog;
import com.telrilor.webike.ui.fragment.HomePagePassengerFragment;
import com.telrilor.webike.ui.fragment.HomePageRiderFragment;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeScreenTest extends AppHarness {

    /**
     * The grant arrays passed to onRequestPermissionsResult line up with these three names in
     * order, so {0, -1, 0} denies only fine location (0 is granted, -1 denied).
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE};

    /**
     * Set by openHome or directly by a test and read by the helpers below; mTab stays null until
     * openHome runs.
     */
    private WEBikeActivity mActivity;
    private View mTab;

    /** Opens the home screen and waits for the pick-up label that the first fix brings. */
    private void openHome() throws Exception {
        mActivity = launch(WEBikeActivity.class);
        mTab = tab(mActivity, HomePagePassengerFragment.class);
        // Moving the looper clock delivers the first location fix that is due. The label fills in
        // only later, so waitFor keeps idling the looper until the label reads the device's place.
        advance(600);
        waitFor(() -> text(mTab, R.id.from_tv).equals("腾讯滨海大厦"));
    }

    /** Picks 世界之窗 as the destination and calls a rider; waits until the journey is released. */
    private void callRider() throws Exception {
        click(mTab, R.id.to_tv);
        // The click starts the search screen for a result. Instead of running that screen, the
        // test takes its intent and hands a chosen place straight back to the activity.
        Intent search = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("SearchResult", new MapPosition("世界之窗", 22.5354, 113.9736));
        shadowOf(mActivity).receiveResult(search, Activity.RESULT_OK, result);
        // A fare ending in 元 shows that the route and price came back; the call button is clicked
        // only after that.
        waitFor(() -> text(mTab, R.id.passenger_expenses_count).endsWith("元"));
        click(mTab, R.id.call_rider_btn);
        // The button text turning to 取消 marks the journey as released on the server.
        waitFor(() -> text(mTab, R.id.call_rider_btn).equals("取消"));
    }

    private void back() {
        // Sends a key-down back event straight to the activity's onKeyDown, so its own back
        // handling runs.
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private View home() {
        return mActivity.getWindow().getDecorView();
    }

    private View header() {
        return ((NavigationView) mActivity.findViewById(R.id.navigation_view)).getHeaderView(0);
    }

    /** Whether the drawer is open; Robolectric draws no frames, so the slide's step runs here. */
    private boolean drawerOpen() {
        DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        // The drawer slides with a scroller that computeScroll steps. The first advance lets the
        // slide's time pass, computeScroll applies the end position, and advance(0) runs whatever
        // that posted before the state is read.
        advance(700);
        drawer.computeScroll();
        advance(0);
        return drawer.isDrawerOpen(Gravity.LEFT);
    }

    private int page() {
        return ((ViewPager) mActivity.findViewById(R.id.fragment_homepage_view_pager)).getCurrentItem();
    }

    private static View dialogView() {
        // Only valid right after the click that opened the dialog, since it reads whichever dialog
        // was shown last.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /** Makes the network (null: none) the active one and tells the app. */
    private void broadcast(NetworkInfo network) {
        // Setting the network info alone notifies nothing. The broadcast reaches the app's
        // receiver, and advance(0) runs it on the main looper before the caller checks toasts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(0);
    }

    /** Riders on duty near the device, as the server lists them. */
    private int ridersNearby() throws Exception {
        // Asks the API, without a token, from the device's coordinates; a count of 1 shows that
        // the rider's search is on duty.
        return call("GET", "rider/closest", null, "citycode=0755&latitude=22.5226&longitude=113.9353")
                .getJSONArray("riders").length();
    }

    /** The "press back again" flag; static in the app, so each test starts it afresh. */
    private static Field exitFlag() throws Exception {
        // Read by reflection because the field is private and static. Tests set it to false before
        // pressing back, so a value left by an earlier test cannot skip the toast.
        Field isExit = WEBikeActivity.class.getDeclaredField("isExit");
        isExit.setAccessible(true);
        return isExit;
    }

    @Test
    public void startsWithBothTabsAndTheStoredUser() throws Exception {
        // Signed in before launch, so the drawer header must show the stored user's phone without
        // any login.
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

    @Test
    public void getCodeChecksThePhoneAndCountsDown() throws Exception {
        mActivity = launch(WEBikeActivity.class);
        click(home(), R.id.drawer_operation_img);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        View dialog = dialogView();
        click(dialog, R.id.get_verify_code_btn);
        // An empty phone field is rejected before any request goes out.
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.phone_et, "12345678901");
        click(dialog, R.id.get_verify_code_btn);
        // Eleven digits are not enough on their own: this number fails the format check, and the
        // button keeps its label.
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", text(dialog, R.id.get_verify_code_btn));

        type(dialog, R.id.phone_et, "13800000001");
        click(dialog, R.id.get_verify_code_btn);
        // The countdown shows 59 as soon as the request starts, and one second of looper time
        // later it reads 58.
        assertEquals("59s后重发", text(dialog, R.id.get_verify_code_btn));
        waitFor(() -> server.verifyCode("13800000001") != null);
        // The rejected number never reached the server, which issued no code for it.
        assertNull(server.verifyCode("12345678901"));
        advance(1000);
        assertEquals("58s后重发", text(dialog, R.id.get_verify_code_btn));
    }

    @Test
    public void loginWithTheServerCodeStoresTheTokenAndRefreshesTheDrawer() throws Exception {
        // Credits are set before login. The header later shows a rating of 5, so the login
        // replaces them with the user the server returns.
        LoginUser.getInstance().setmCredits(2);
        mActivity = launch(WEBikeActivity.class);
        click(home(), R.id.drawer_operation_img);
        Dialog login = ShadowDialog.getLatestDialog();
        View dialog = dialogView();
        type(dialog, R.id.phone_et, "13800000001");
        click(dialog, R.id.get_verify_code_btn);
        waitFor(() -> server.verifyCode("13800000001") != null);

        // With a wrong code the dialog stays open and no token is stored.
        type(dialog, R.id.verify_code_et, "12345");
        click(dialog, R.id.login_btn);
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());
        assertEquals("", UserPreferences.TokenVerify.getToken());

        // The code the server issued, read back from it, completes the login and closes the
        // dialog.
        type(dialog, R.id.verify_code_et, server.verifyCode("13800000001"));
        click(dialog, R.id.login_btn);
        waitFor(() -> !login.isShowing());
        assertFalse(UserPreferences.TokenVerify.getToken().isEmpty());
        assertEquals("13800000001", text(header(), R.id.user_name_tv));
        assertEquals(5f, ((RatingBar) header().findViewById(R.id.rc_rate)).getRating(), 0f);
    }

    @Test
    public void loginDialogButtonsFollowTheirRules() throws Exception {
        mActivity = launch(WEBikeActivity.class);
        click(home(), R.id.drawer_operation_img);
        View dialog = dialogView();
        // Login stays disabled until the code field holds non-blank text; a single space disables
        // it again.
        assertFalse(dialog.findViewById(R.id.login_btn).isEnabled());
        type(dialog, R.id.verify_code_et, "123456");
        assertTrue(dialog.findViewById(R.id.login_btn).isEnabled());
        type(dialog, R.id.verify_code_et, " ");
        assertFalse(dialog.findViewById(R.id.login_btn).isEnabled());

        type(dialog, R.id.phone_et, "13800000001");
        click(dialog, R.id.get_verify_code_btn);
        assertFalse(dialog.findViewById(R.id.get_verify_code_btn).isEnabled());
        // 61 seconds of looper time outlasts the countdown, so the button regains its label and is
        // enabled again. A second request restarts the count at 59.
        advance(61000);
        assertEquals("获取验证码", text(dialog, R.id.get_verify_code_btn));
        assertTrue(dialog.findViewById(R.id.get_verify_code_btn).isEnabled());
        click(dialog, R.id.get_verify_code_btn);
        assertEquals("59s后重发", text(dialog, R.id.get_verify_code_btn));
    }

    @Test
    public void drawerIconReloadsTheUserAndSupportAsksBeforeCalling() throws Exception {
        JSONObject login = signInApp("13800000001");
        mActivity = launch(WEBikeActivity.class);
        // The nickname changes on the server after launch, so the header can only show it if
        // opening the drawer reloads the user.
        call("PUT", "user/" + login.getJSONObject("user").getInt("id"), login.getString("api_token"),
                "nickname=Ada&avatar=a.png");
        click(home(), R.id.drawer_operation_img);
        waitFor(this::drawerOpen);
        assertEquals("Ada", text(header(), R.id.user_name_tv));

        ((NavigationView) mActivity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.support, 0);
        assertEquals("确定要呼叫客服吗?", text(dialogView(), R.id.message_tv));
        // Nothing is dialled until the dialog's confirm button is pressed.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        click(dialogView(), R.id.right_btn);
        Intent dial = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0123456789", dial.getDataString());
    }

    @Test
    public void radioButtonsSwitchPagesButNotDuringACall() throws Exception {
        signInApp("13800000001");
        openHome();
        click(home(), R.id.fragment_homepage_rider_radio_btn);
        assertEquals(1, page());
        click(home(), R.id.fragment_homepage_passenger_radio_btn);
        assertEquals(0, page());

        // Once a journey is released, the rider button only shows a toast; the page and the
        // checked button both stay on the passenger side.
        callRider();
        click(home(), R.id.fragment_homepage_rider_radio_btn);
        assertEquals("当前状态不支持切换", ShadowToast.getTextOfLatestToast());
        assertEquals(0, page());
        assertTrue(((CompoundButton) mActivity.findViewById(R.id.fragment_homepage_passenger_radio_btn)).isChecked());
    }

    @Test
    public void riderSearchLocksTheTabsUntilItIsCancelled() throws Exception {
        signInApp("13900000002");
        openHome();
        // Recreated, as on a rotation: the restored tabs lock too, and the old screen's
        // receivers go with it.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        mActivity = recreate(mActivity);
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
        // Views are looked up again in the recreated activity, because references taken before
        // recreate belong to the destroyed one.
        View rider = tab(mActivity, HomePageRiderFragment.class);
        click(home(), R.id.fragment_homepage_rider_radio_btn);
        // Starting an order search locks the tabs just as a passenger's call does.
        click(rider, R.id.start_order_btn);
        click(home(), R.id.fragment_homepage_passenger_radio_btn);
        assertEquals("当前状态不支持切换", ShadowToast.getTextOfLatestToast());
        assertEquals(1, page());
        assertTrue(((CompoundButton) mActivity.findViewById(R.id.fragment_homepage_rider_radio_btn)).isChecked());

        click(rider, R.id.cancel_match_btn);
        // Cancelling goes through the server. The start button showing again marks the search as
        // over, and after that switching works.
        waitFor(() -> rider.findViewById(R.id.start_order_btn).getVisibility() == View.VISIBLE);
        click(home(), R.id.fragment_homepage_passenger_radio_btn);
        assertEquals(0, page());
    }

    @Test
    public void secondBackDuringACallCancelsTheJourney() throws Exception {
        signInApp("13800000001");
        openHome();
        callRider();
        // Cleared so the first back only opens the exit window and shows the toast.
        exitFlag().set(null, false);
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // A second back inside the window cancels the released journey instead of closing the app.
        back();
        waitFor(() -> text(mTab, R.id.call_rider_btn).equals("呼叫骑手"));
        // A rider signed in through the API checks that the server no longer offers the journey.
        String rider = signIn("13900000002").getString("api_token");
        assertFalse(call("GET", "rider/mission", rider, "citycode=0755&latitude=22.5230&longitude=113.9360").getBoolean("hasMission"));
    }

    @Test
    public void backClosesTheDrawerFirstAndItsWindowLastsTwoSeconds() throws Exception {
        signInApp("13900000002");
        openHome();
        exitFlag().set(null, false);
        click(home(), R.id.drawer_operation_img);
        waitFor(this::drawerOpen);
        // With the drawer open, back only closes it and does not open the exit window.
        back();
        assertFalse(drawerOpen());
        assertFalse(ShadowToast.showedToast("再按一次退出程序"));

        View rider = tab(mActivity, HomePageRiderFragment.class);
        click(rider, R.id.start_order_btn);
        // Waits until the server lists this rider, so the search is on duty before back is
        // pressed.
        waitFor(() -> ridersNearby() == 1);
        back();
        // The first back set the flag. Waiting for it to clear shows the window ended by itself,
        // so the next back starts a new one.
        waitFor(() -> !(Boolean) exitFlag().get(null));
        int toasts = ShadowToast.shownToastCount();
        back();
        // Because the window had closed, this back shows the toast again instead of acting as a
        // second press.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        back();
        // Within the new window, a second back cancels the order search, and the server then lists
        // no riders nearby.
        waitFor(() -> rider.findViewById(R.id.start_order_btn).getVisibility() == View.VISIBLE);
        assertEquals(0, ridersNearby());
    }

    @Test
    public void missingPermissionsAndNetworkLossAreReported() throws Exception {
        mActivity = launch(WEBikeActivity.class);
        // The flag starts false. Denying fine location shows the missing-permission dialog and
        // sets the flag true, and a full grant sets it back to false.
        UserPreferences.LocationPermission.setLocationPermission(false);
        mActivity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{0, -1, 0});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView(), android.R.id.message).startsWith("当前应用缺少必要权限"));
        assertTrue(UserPreferences.LocationPermission.getLocationPermission());
        mActivity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{0, 0, 0});
        assertFalse(UserPreferences.LocationPermission.getLocationPermission());

        broadcast(null);
        // Losing the network is reported with the app's error_net string.
        assertEquals(app.getString(R.string.error_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionsAreAskedWhileFlaggedAndTheDialogLeadsToSettings() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        mActivity = launch(WEBikeActivity.class);
        // Only the denied permission is requested, because the harness granted the other two.
        assertEquals(Manifest.permission.CALL_PHONE,
                String.join(",", shadowOf(mActivity).getLastRequestedPermission().requestedPermissions));
        // Cleared so the next started activity read is the one the dialog's positive button
        // starts.
        shadowOf(mActivity).clearNextStartedActivities();
        mActivity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{0, 0, -1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted on the main looper before the started activity is
        // read.
        advance(0);
        Intent settings = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.telrilor.webike"), settings.getData());
        // Denying all three and pressing the negative button finishes the activity.
        mActivity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{-1, -1, -1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        advance(0);
        assertTrue(mActivity.isFinishing());

        UserPreferences.LocationPermission.setLocationPermission(false);
        // With the flag false, a fresh launch requests nothing, even though the call permission is
        // still denied.
        assertNull(shadowOf(launch(WEBikeActivity.class)).getLastRequestedPermission());
    }

    @Test
    public void networkLossIsReportedOncePerDisconnection() throws Exception {
        mActivity = launch(WEBikeActivity.class);
        // The network active at launch is kept so the test can restore it later.
        NetworkInfo connected = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        int toasts = ShadowToast.shownToastCount();
        broadcast(null);
        broadcast(null);
        // Two losses in a row give one toast. Reconnecting resets this, so the next loss adds a
        // second toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        broadcast(connected);
        broadcast(null);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }
}
