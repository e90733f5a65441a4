package app.map.building;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import core.RenderedBitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import style.LabelStyle;

@RunWith(RobolectricTestRunner.class)
public class BuildingLabelTest {

    @Test
    public void labelIsAsWideAsItsWidestLinePlusPadding() {
        LabelStyle style = LabelStyle.builder()
                .setTitleFont(Typeface.DEFAULT_BOLD, 30)
                .setBodyFont(Typeface.DEFAULT, 30)
                .setPadding(10)
                .build();
        // a line without spaces is never broken, however wide
        String wide = "Champs-Elysees-75008-Paris-France-Europe-Earth-Champs-Elysees-75008-Paris-France-Europe";
        Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        RenderedBitmap bitmap = new BuildingLabel("Location:", "short\n" + wide, style, image).render();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(30);
        Rect line = new Rect();
        paint.getTextBounds(wide, 0, wide.length(), line);
        assertEquals(Math.max(100, line.width() + 2 * 10), bitmap.width);
        assertEquals(bitmap.width, bitmap.bitmap.getWidth());
    }
}
