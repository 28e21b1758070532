/*
 * Drives HomeActivity under Robolectric. Clicking the choose-photo button must launch a content
 * picker for images. A successful result that points at a file must decode into
 * HomeActivity.pickedPhoto and start SelectedImageActivity. A cancelled result must start nothing.
 */
package com.oblanex.photo.BeautifulPhotoFrames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    @Test
    public void pickedPhotoOpensTheFrameScreenWithIt() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Intent picker = choosePhoto(home);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        // The picker result points at this 6x4 red PNG in the cache directory; checking the size
        // and the corner pixel shows that the decode read this file.
        Bitmap photo = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(home.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers the answer to onActivityResult with the request code that the
        // picker Intent was started with.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        assertEquals(SelectedImageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(6, HomeActivity.pickedPhoto.getWidth());
        assertEquals(4, HomeActivity.pickedPhoto.getHeight());
        assertEquals(Color.RED, HomeActivity.pickedPhoto.getPixel(5, 3));
    }

    @Test
    public void cancelledPickStartsNothing() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The cancel also carries null data, which the activity's null check on data covers as
        // well.
        shadowOf(home).receiveResult(choosePhoto(home), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Clicks the button and returns the Intent it started, which the tests then pass back to
     * receiveResult.
     */
    private static Intent choosePhoto(HomeActivity home) {
        home.findViewById(R.id.button_choosephoto).performClick();
        return shadowOf(home).getNextStartedActivity();
    }
}
