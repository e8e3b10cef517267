package com.telrilor.webike;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import com.telrilor.webike.model.LoginUser;
import com.telrilor.webike.ui.activity.WEBikeActivity;
import com.telrilor.webike.ui.fragment.HomePagePassengerFragment;
import com.telrilor.webike.ui.fragment.HomePageRiderFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import webike.standin.WEBikeServer;

/**
 * Runs the app under Robolectric against the stand-in server (started once in this JVM, emptied
 * before each test), with the permissions granted and the device standing at 腾讯滨海大厦, 深圳.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static final double HOME_LAT = 22.5226;
    protected static final double HOME_LON = 113.9353;

    protected Application app;
    protected WEBikeServer server;
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port is taken from the app's base URL, so the app and call() reach the same server;
        // reset empties it between tests.
        server = WEBikeServer.start(Uri.parse(app.getString(R.string.webike_base_url)).getPort());
        server.reset();
        // State the app keeps for the whole process: a new test is a new start of the app.
        HomePagePassengerFragment.mCurrentStatus = 0;
        HomePageRiderFragment.mCurrentStatus = 0;
        Constants.CURRENT_HOMEPAGE_TAB = 0;
        // Clears the private singleton through reflection so no signed-in user carries over from
        // the previous test.
        Field user = LoginUser.class.getDeclaredField("mInstance");
        user.setAccessible(true);
        user.set(null, null);
        // Granted up front so launches ask for nothing; a test that needs a denial overrides one
        // of them afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        setLocation(HOME_LAT, HOME_LON);
    }

    @After
    public void closeActivities() throws Exception {
        // The tabs cancel their pollers' Timers when they are destroyed.
        for (ActivityController<?> controller : mControllers) {
            controller.pause().stop().destroy();
        }
    }

    protected void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The device knows no place: location fixes fail until setLocation. */
    protected void noLocation() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
    }

    protected <T extends Activity> T launch(Class<T> activityClass) {
        return launch(new Intent(app, activityClass), activityClass);
    }

    protected <T extends Activity> T launch(Intent intent, Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        // Newest first, so closeActivities destroys screens in the reverse order of their launch.
        mControllers.add(0, controller);
        return controller.get();
    }

    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : mControllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        // Also reached for an activity already closed, since close() drops its controller.
        throw new AssertionError(activity + " not launched");
    }

    /** Recreates a launched activity, as a rotation does; returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        // The controller tracks the recreated instance, so later lookups by the returned activity
        // still find it.
        return (T) controllerOf(activity).recreate().get();
    }

    /** Closes a launched activity, as leaving it does. */
    protected void close(Activity activity) {
        ActivityController<?> controller = controllerOf(activity);
        // Removed before destroying so closeActivities does not destroy it a second time.
        mControllers.remove(controller);
        controller.pause().stop().destroy();
    }

    /** Runs what is due on the main looper until the condition holds (server answers arrive). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Server answers come on other threads and are posted to the main looper, so the looper is
        // idled between checks and the sleep gives those threads time; 20 s is the limit.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** Runs the main looper while real time passes, as the tabs' pollers are real Timers. */
    protected void waitReal(long millis) throws Exception {
        long until = System.currentTimeMillis() + millis;
        // Bounded by waitFor's 20 s limit, so a wait much longer than that fails.
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** Moves the main looper's clock on, running the delayed messages and location fixes due. */
    protected void advance(long millis) {
        // Only looper time moves; threads working in real time, such as Timers, are not run on by
        // this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** The view of the home screen's tab fragment of the given class. */
    protected static View tab(WEBikeActivity activity, Class<? extends Fragment> fragmentClass) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(fragmentClass + " not created");
    }

    protected static AMap map(View tab) {
        return ((MapView) tab.findViewById(R.id.map)).getMap();
    }

    /** How many markers stand at the point. */
    protected static int markersAt(View tab, double latitude, double longitude) {
        int count = 0;
        for (Marker marker : map(tab).getMapScreenMarkers()) {
            // Exact double comparison: the marker must carry the coordinates as given, so 22.5230
            // does not match 22.523001.
            count += marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude ? 1 : 0;
        }
        return count;
    }

    /** Signs a user in through the server's API, as another phone would; returns the answer. */
    protected JSONObject signIn(String phone) throws Exception {
        // The first call makes the server issue a code, which verifyCode then reads back for the
        // login; the phone goes unencoded, so only digits belong in it.
        call("POST", "verifycode", null, "phone=" + phone);
        return call("POST", "login", null, "phone=" + phone + "&code=" + server.verifyCode(phone));
    }

    /**
     * The passenger releases a journey from the device's place to the point of 世界之窗, under
     * the given name and distance, through the server's API; returns its order id.
     */
    protected String releaseJourney(String passenger, String destinationName, String km) throws Exception {
        // The values are not URL-encoded; call() sends them as UTF-8 form data. The distance is
        // passed through as given, for example "4.2".
        return call("POST", "journey/request", passenger, "departure_name=腾讯滨海大厦&departure_city_code=0755"
                + "&departure_latitude=22.5226&departure_longitude=113.9353&distance=" + km
                + "&destination_city_code=0755&destination_name=" + destinationName
                + "&destination_latitude=22.5354&destination_longitude=113.9736"
                + "&request_latitude=22.5226&request_longitude=113.9353")
                .getJSONObject("data").getJSONObject("pre_order").getString("order_id");
    }

    /** Signs the app's user in, as a successful login leaves it. */
    protected JSONObject signInApp(String phone) throws Exception {
        JSONObject login = signIn(phone);
        // Token and user are set as a login leaves them; call before launching, so the screens
        // start signed in.
        UserPreferences.TokenVerify.setToken(login.getString("api_token"));
        LoginUser.getInstance().initFromJSONObject(login.getJSONObject("user"));
        return login;
    }

    /** One call to the server's API; query or form params in the form a=1&b=2. */
    protected JSONObject call(String method, String path, String token, String params) throws Exception {
        // The token always rides in the query, even for POST; GET params then follow with "&", or
        // "?" without a token, e.g. "path?api_token=t&a=1".
        String url = app.getString(R.string.webike_base_url) + path + (token == null ? "" : "?api_token=" + token);
        if (method.equals("GET") && params != null) {
            url += (token == null ? "?" : "&") + params;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (!method.equals("GET") && params != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.getBytes("UTF-8"));
            }
        }
        int status = connection.getResponseCode();
        // Error statuses are read from the error stream so their bodies parse too; any body that
        // is not JSON makes JSONObject throw.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        JSONObject answer = new JSONObject(body.toString("UTF-8"));
        // Overwrites any "status" field the body already had.
        answer.put("status", status);
        return answer;
    }
}
