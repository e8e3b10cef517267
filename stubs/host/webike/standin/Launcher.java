/*
 * The start of the app here. A phone app is started by its host, and the host here is Robolectric:
 * this launcher does the host's part and no more. It starts the stand-in server, creates the real
 * WEBikeApplication and launches the real WEBikeActivity, stands the device at a place of the
 * stand-in place table (as a phone's location would), runs the main looper until the first fix,
 * the pick-up address and the nearby riders have come in, prints the texts on the screen, writes a
 * screenshot to target/webike-home.png and keeps the app running for the seconds given (default 5).
 *
 * Start: mvn -q test-compile exec:exec [-Dseconds=N]
 */
package webike.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrilor.webike.R;
import com.telrilor.webike.ui.activity.WEBikeActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

public class Launcher {

    public static void main(String[] args) {
        System.setProperty("webike.seconds", args.length > 0 ? args[0] : "5");
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host's part, run in Robolectric's sandbox like the app on a phone. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            WEBikeServer.start(Uri.parse(app.getString(R.string.webike_base_url)).getPort());
            // The user allows the location and phone permissions the app asks for.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
            // The phone stands at 深圳市民中心.
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(22.5431);
            location.setLongitude(114.0579);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

            ActivityController<WEBikeActivity> controller = Robolectric.buildActivity(WEBikeActivity.class).setup();
            View screen = controller.get().getWindow().getDecorView();
            // First fix, the pick-up address half a second after the map stops, and the riders
            // near it with the next fix, five seconds on.
            run(6000);
            System.out.println("== WEBike home screen");
            printTexts(screen);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/webike-home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: target/webike-home.png");
            run(Integer.parseInt(System.getProperty("webike.seconds")) * 1000L);
            controller.pause().stop().destroy();
        }

        /** Lets the app run for the given time, its clock and the server's answers in step. */
        private static void run(long millis) throws InterruptedException {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // Unlike a phone, where the clock runs by itself, the main looper's clock moves only
            // here, 100 ms at a time; the real sleep gives the server's thread time to answer.
            for (long passed = 0; passed < millis; passed += 100) {
                looper.idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
        }

        private static void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
