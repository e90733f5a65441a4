/*
 * Checks the size of a rendered BuildingLabel. With a style padding of 10, three long words and a
 * 10 by 10 image, the body must wrap into two lines, and the bitmap must take the width and height
 * worked out from padding, lines, image and pointer.
 */
package app.map.building;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import core.RenderedBitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import style.LabelStyle;

/**
 * Legacy graphics (the native one is not served on every platform here) measure one unit per
 * character and give text no bounds, so the size comes from padding, lines and the image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BuildingLabelTest {

    @Test
    public void bodyWrapsAtTheLastSpaceBeforeTheMaximumWidth() {
        LabelStyle style = LabelStyle.builder().setPadding(10).build();
        // At one unit per character, each 150-character word measures 150, so two words and a
        // space take 301, and adding the third word would make 452, past 400.
        String word = new String(new char[150]).replace('\0', 'x');
        Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        RenderedBitmap bitmap = new BuildingLabel("Title", word + " " + word + " " + word, style, image).render();

        // 400 wide lines: "word word" and "word", each adding lineSpacing 4; the image is scaled
        // to 100 x 100 below 3 paddings; 2 paddings frame the text; the pointer adds 20 - 2 rows
        assertEquals(100, bitmap.width);
        assertEquals(2 * 4 + 100 + 3 * 10 + 2 * 10 + 18, bitmap.height);
    }
}
