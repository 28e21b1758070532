/*
 * Runs SelectedImageActivity with a 100x100 blue HomeActivity.pickedPhoto on a simulated network
 * connection. It checks that the loading dialog closes, that thumbnail taps set a frame that
 * blinks between two variants and stops when the screen is destroyed, that the photo moves and
 * zooms under touch, and that the GIF menu item writes an animated GIF and opens the gallery. The
 * activity is built before each test, and its runGifImagesAsync flag is cleared after each test.
 */
package com.oblanex.photo.BeautifulPhotoFrames;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectedImageActivityTest {

    private ActivityController<SelectedImageActivity> controller;
    private SelectedImageActivity activity;

    @Before
    public void openOnWifiWithABluePhoto() {
        // Each test starts on Wi-Fi; loadingDialogGoesOnceTheAdReportsNoAd switches to a mobile
        // EDGE network for its second activity.
        connect(ConnectivityManager.TYPE_WIFI, 0);
        HomeActivity.pickedPhoto = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        HomeActivity.pickedPhoto.eraseColor(Color.BLUE);
        controller = Robolectric.buildActivity(SelectedImageActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopBlinking() {
        activity.runGifImagesAsync = false;
    }

    @Test
    public void loadingDialogGoesOnceTheAdReportsNoAd() {
        // After the queued main-thread work runs, the dialog must already be closed on Wi-Fi.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.progressDialog.isShowing());

        // On EDGE, AdMob is asked first, and then again as the fallback.
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        ActivityController<SelectedImageActivity> edge = Robolectric.buildActivity(SelectedImageActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edge.get().progressDialog.isShowing());
        // The extra EDGE activity is destroyed here, because stopTheBlinking's teardown only
        // covers the main activity.
        edge.destroy();
    }

    @Test
    public void thumbnailTapsSetTheFrameWhichBlinksBetweenItsVariants() throws Exception {
        // Each tap must show the tapped frame's first variant at once; the colour of its top-left
        // pixel tells the drawables apart.
        activity.findViewById(R.id.imagemarco3).performClick();
        assertEquals(colour(R.drawable.imagemarco3), frameColour());
        activity.findViewById(R.id.imagemarco1_1).performClick();
        assertEquals(colour(R.drawable.imagemarco11), frameColour());
        // Polls every 50 ms, at most 40 times (about 2 s), until the blink shows the second
        // variant, idling the main looper each time.
        for (int i = 0; i < 40 && frameColour() != colour(R.drawable.imagemarco11_11); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(colour(R.drawable.imagemarco11_11), frameColour());

        // Closing the screen stops the blinking: no more ticks reach the main thread.
        controller.destroy();
        // After 1.7 s of sleep, with one idle in between, the main looper must have nothing
        // pending, so no blink tick was posted after destroy.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(700);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void draggingMovesThePhotoAndPinchingZoomsIt() {
        View photo = activity.multiTouchView_selectedImage;
        // At first the photo is drawn unscaled at the view's origin, covering 0..99 on both axes.
        assertEquals(Color.BLUE, pixel(photo, 95, 95));
        assertNotEquals(Color.BLUE, pixel(photo, 135, 125));

        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // The one-finger drag moves the photo by (40,30), to 40..139 by 30..129. So (135,125) is
        // now blue and (5,5) no longer is.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 40));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 40));
        assertEquals(Color.BLUE, pixel(photo, 135, 125));
        assertNotEquals(Color.BLUE, pixel(photo, 5, 5));

        // Fingers at the photo's corners, (40,30) and (140,130), spread to (30,20) and (150,140).
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 30));
        // The pointer index 1 goes into the action's pointer-index bits, so the second finger is
        // the one going down. This event records the midpoint (90,80) and the span of about 141.4.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40, 30, 140, 130));
        // The midpoint stays (90,80), so there is no translation, and the span grows to about
        // 169.7, a scale of 1.2 about the midpoint. Corner (40,30) goes to (90+1.2*(40-90),
        // 80+1.2*(30-80)) = (30,20), and (140,130) goes to (150,140).
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 20, 150, 140));
        // The photo now spans 30..150 by 20..140: points just inside it are blue and (152,142),
        // just outside, is not.
        assertEquals(Color.BLUE, pixel(photo, 32, 22));
        assertEquals(Color.BLUE, pixel(photo, 148, 138));
        assertNotEquals(Color.BLUE, pixel(photo, 152, 142));
    }

    @Test
    public void gifItemWritesTheTwoVariantsAndOpensTheGallery() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "GIFFrames");
        folder.mkdirs();
        // A file already in GIFFrames before the GIF is made, so the gallery must list both files.
        assertTrue(new File(folder, "earlier.gif").createNewFile());
        activity.findViewById(R.id.imagemarco3).performClick();
        // Advances the main looper's clock by a second, running whatever the tap and the blink
        // posted during that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        shadowOf(activity).clickMenuItem(R.id.gif);
        // Waits up to 10 s for the background write, then idles the main looper so the task's
        // main-thread part runs before the gallery Intent is checked.
        activity.myAsyncTask.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        // The file name must be GIFFrames_ followed by two digits, a run of non-digits, four
        // digits, an underscore and six digits.
        assertTrue(activity.gifimage.getName().matches("GIFFrames_\\d{2}\\D+\\d{4}_\\d{6}\\.gif"));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(activity.gifimage));
        assertEquals(2, reader.getNumImages(true));
        View frameLayout = activity.findViewById(R.id.framelayout);
        BufferedImage first = reader.read(0), second = reader.read(1);
        // Both frames are sized to the frame layout.
        assertEquals(frameLayout.getWidth(), first.getWidth());
        assertEquals(frameLayout.getHeight(), second.getHeight());
        // The palette keeps each colour to within a few levels.
        assertNear(colour(R.drawable.imagemarco3), first.getRGB(1, 1));
        assertNear(colour(R.drawable.imagemarco3_3), second.getRGB(1, 1));
        // The frames hold the two variants of the tapped frame, and (60,60) must still show the
        // blue photo.
        assertNear(Color.BLUE, first.getRGB(60, 60));

        Intent toGallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPagerGalleryActivity.class.getName(), toGallery.getComponent().getClassName());
        ViewPagerGalleryActivity gallery = Robolectric.buildActivity(ViewPagerGalleryActivity.class, toGallery).setup().get();
        // Two pages: earlier.gif and the new GIF.
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /**
     * Sets the shadow ConnectivityManager's active network to a connected one of the given type
     * and subtype.
     */
    private static void connect(int type, int subtype) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Compares blue, green and red (shifts 0, 8 and 16) and ignores alpha; each channel may differ
     * by at most 8. For example, 0x102030 against 0x182838 passes, and against 0x102039 it fails
     * on blue by 9.
     */
    static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) <= 8);
        }
    }

    /**
     * Reads the top-left pixel of the frame view's background bitmap; colour() gives the same
     * pixel for a drawable, so the two can be compared.
     */
    private int frameColour() {
        return ((BitmapDrawable) activity.imageView_selectedframe.getBackground()).getBitmap().getPixel(0, 0);
    }

    private int colour(int drawable) {
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
    }

    /**
     * Renders the whole view into a new bitmap of the view's size, so the pixel reflects the
     * photo's matrix as it is actually drawn.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /**
     * Builds a MotionEvent from x,y pairs, giving pointer i the id i; for example,
     * touch(ACTION_MOVE, 30, 20, 150, 140) makes two pointers.
     */
    private static MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
