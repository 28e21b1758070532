/*
 * Starts the app from the package manager's launch Intent, so the test follows whichever activity
 * is the launcher. It walks the first-run path: the privacy screen, then SplashActivity, which
 * must hand over no sooner than 2.5 s, then HomeActivity. A second launch through the same Intent
 * must forward straight to the splash screen. A second test follows the privacy policy button to
 * WebViewActivity and checks the asset page it loads. screenshot renders the screens along the way
 * to PNG files.
 */
package com.oblanex.photo.BeautifulPhotoFrames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: opens the app as a launcher would and saves each screen under target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void firstLaunchGoesFromPrivacyThroughSplashToHomeAndLaterLaunchesSkipPrivacy() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher's class comes from the launch Intent's component name instead of being
        // named here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity privacy = Robolectric.buildActivity(launcher, launch).setup().get();
        screenshot(privacy, "1-privacy");

        privacy.findViewById(R.id.button_continuetoapp).performClick();
        Intent toSplash = shadowOf(privacy).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        assertTrue(privacy.isFinishing());

        // The clock starts before the splash is built, so the 2.5 s lower bound covers the whole
        // wait.
        long start = System.currentTimeMillis();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        screenshot(splash, "2-splash");
        Intent toHome = null;
        // Polls in real time every 50 ms for up to 10 s for the splash's next Intent; on a timeout
        // toHome stays null and the assertions below fail.
        while (toHome == null && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(50);
            toHome = shadowOf(splash).getNextStartedActivity();
        }
        assertTrue(System.currentTimeMillis() - start >= 2500);
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Runs any queued main-looper work before the home screen is built and captured.
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(Robolectric.buildActivity(HomeActivity.class, toHome).setup().get(), "3-home");

        // A second launch must start the splash screen and finish the launcher activity, skipping
        // its privacy step.
        Activity again = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void privacyPolicyButtonShowsThePolicyPage() throws Exception {
        Activity privacy = Robolectric.setupActivity(StartActPrivacy.class);
        privacy.findViewById(R.id.accept_priv_btn).performClick();
        Intent toPolicy = shadowOf(privacy).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), toPolicy.getComponent().getClassName());

        Activity policy = Robolectric.buildActivity(WebViewActivity.class, toPolicy).setup().get();
        String url = shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy.html", url);
        String page = new Scanner(policy.getAssets().open("privacy_policy.html"), "UTF-8").useDelimiter("\\A").next();
        // The page is read straight from assets, and its text must mention the GIFFrames folder.
        assertTrue(page.contains("GIFFrames"));
    }

    /**
     * Draws the window's decor view into a bitmap of the same size and writes it as a PNG to
     * target/screens/. The folder sits under the basedir system property, or under the working
     * directory when that property isn't set. Parent folders are created as needed.
     */
    static void screenshot(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("basedir", "."), "target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
