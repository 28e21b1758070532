/*
 * Encodes two 128x128 frames with AnimatedGifEncoder and reads them back with the JDK's ImageIO
 * GIF reader. The first frame uses exactly 200 colours, which must come back unchanged. The second
 * frame is a gradient with far more colours than a palette holds, and it must come back within
 * assertNear's tolerance.
 */
package com.oblanex.photo.BeautifulPhotoFrames;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import static com.oblanex.photo.BeautifulPhotoFrames.SelectedImageActivityTest.assertNear;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatedGifEncoderTest {

    @Test
    public void upTo256ColoursStayExactAndMoreAreReducedToNearOnes() throws Exception {
        // 200 colours in random order: the LZW codes widen to 12 bits and the table is cleared.
        Bitmap few = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 128; x++) {
                int c = random.nextInt(200);
                // Each c from 0 to 199 gives a distinct colour: red from c%8, green from c/8%5 and
                // blue from c/40. For example, c=123 gives rgb(96, 0, 150). The levels also differ
                // in their top 5 bits, so each colour has its own histogram cell.
                few.setPixel(x, y, Color.rgb(c % 8 * 32, c / 8 % 5 * 60, c / 40 * 50));
            }
        }
        Bitmap many = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 128; y++) {
            // Red and blue change in opposite directions along x and green changes along y, which
            // fills well over 256 of the encoder's 5-bit cells.
            for (int x = 0; x < 128; x++) many.setPixel(x, y, Color.rgb(x * 2, y * 2, 255 - x * 2));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(out);
        encoder.addFrame(few);
        encoder.addFrame(many);
        encoder.finish();

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray())));
        // getNumImages(true) scans the whole stream, so both frames must decode far enough to be
        // counted.
        assertEquals(2, reader.getNumImages(true));
        BufferedImage exact = reader.read(0), near = reader.read(1);
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 128; x++) {
                // Equality holds because each of the 200 colours is alone in its cell and gets its
                // own palette entry, whose mean is the colour itself.
                assertEquals(few.getPixel(x, y), exact.getRGB(x, y));
                assertNear(many.getPixel(x, y), near.getRGB(x, y));
            }
        }
    }
}
