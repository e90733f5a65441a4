/*
 * Draws a map callout bitmap with a 100x100 image on top, a bold title, wrapped body text and a
 * downward pointer under a rounded frame. On the first render, measure() sizes the label and
 * creates the shared Paint, and a null paint means "not yet measured". render() then draws frame,
 * background, pointer, title, body and image in that order on a bitmap that is taller than the
 * frame by the pointer's overhang. wrapText splits text on newlines and on spaces once a line
 * grows wider than style.maxTextWidth, and both measuring and drawing use it, so their line counts
 * agree.
 */
package app.map.building;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import mapcore.MapOverlayItem;

import core.RenderedBitmap;

import java.util.LinkedList;
import java.util.List;

import style.LabelStyle;

public class BuildingLabel extends MapOverlayItem {

    private final static LabelStyle DEFAULT_STYLE = LabelStyle.builder().build();

    /**
     * Title is required: measure() and render() read it with no null check, unlike body.
     */
    private final String title;
    private final String body;
    private final LabelStyle style;

    /**
     * Outer frame size in pixels, filled by measure(); height leaves out the pointer, which
     * render() adds separately.
     */
    private int width;
    private int height;

    private int titleHeight;
    private int bodyWidth;
    private int bodyHeight;
    private int imageWidth;
    private int imageHeight;

    private Paint paint = null;
    private final Bitmap image;

    public BuildingLabel(String title, String body, LabelStyle style, Bitmap image) {
        this.title = title;
        this.body = body;
        this.style = style;

        // Every label image is forced to 100x100 without filtering, so imageWidth and imageHeight
        // always come out as 100.
        this.image=Bitmap.createScaledBitmap(image,100,100,false);
    }

    /**
     * Draw text and auto-wrap lines
     *
     * @param canvas            Canvas to draw on
     * @param paint             Paint to use
     * @param text              Text to draw
     * @param x                 x coordinate
     * @param y                 y coordinate
     */
    private void drawWrappedText(Canvas canvas, Paint paint, String text, int x, int y) {

        // y is the top of the text block, not a baseline: each line's height plus lineSpacing is
        // added before it is drawn, so the first baseline sits one line below y.
        Rect r = new Rect();
        String[] lines = wrapText(text, paint, style.maxTextWidth, 0);

        int offset=0;
        for (String line : lines) {
            // Empty lines (from "\n\n" or a wrap) are measured as a space so they still take up
            // vertical room.
            if (line.length() == 0) line = " ";
            paint.getTextBounds(line, 0, line.length(), r);
            offset+=r.height()+style.lineSpacing;
            canvas.drawText(line, x, y+offset, paint);
        }
    }

    private void measure() {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setTextAlign(style.textAlign);
        paint.setStyle(Paint.Style.FILL);

        // Calculate width and height of label
        paint.setTypeface(style.titleTypeface);
        paint.setTextSize(style.titleTextSize);
        Rect r = new Rect();

        paint.getTextBounds(title, 0, title.length(), r);
        titleHeight = r.height();

        // A null or empty body adds only the title height and padding.
        if (body != null && body.length() > 0) {

            paint.setTypeface(style.bodyTypeface);
            paint.setTextSize(style.bodyTextSize);

            String[] lines = wrapText(body, paint, style.maxTextWidth, 0);

            Rect lineRect = new Rect();
            int h = 0;
            int w = 0;

            for (String line : lines) {
                if (line.length() == 0) line = " ";
                paint.getTextBounds(line, 0, line.length(), lineRect);
                h += lineRect.height();
                w = Math.max(w, lineRect.width());
            }

            bodyHeight = h;
            bodyWidth = w;

            width = Math.max(r.width(), bodyWidth) + 2 * style.padding;
            // The lineSpacing term matches drawWrappedText, which adds the spacing once per line,
            // including the first.
            height = r.height() + bodyHeight + 2 * style.padding + lines.length * style.lineSpacing;

        } else {
            bodyHeight = bodyWidth = 0;
            width = r.width() + 2 * style.padding;
            height = r.height() + 2 * style.padding;
        }

        if(image!=null)
        {
            imageHeight=image.getHeight();
            imageWidth=image.getWidth();
            width=Math.max(width,imageWidth);
            // Three paddings: above the image, between image and title, and between title and body
            // (see the y values in render()).
            height=height+imageHeight+3 * style.padding;
        }else{
            imageHeight=imageWidth=0;
        }
    }

    /**
     * Wrap the text (by breaking the string in lines)
     *
     * @param text Text to wrap
     * @param paint Text paint to use to measure width
     * @param maxWidth Maximum width of lines
     * @param firstLineOffset Offset applied to max. width of first line
     * @return Array with strings for each line
     */
    private static String[] wrapText(String text, Paint paint, int maxWidth, int firstLineOffset) {

        // Splits text into lines on '\n', and on the last space once the measured run from start
        // passes maxWidth. A negative maxWidth disables width wrapping. Example: "ab cd" where "ab
        // c" overflows yields ["ab", "cd"]. A word with no space before it that overflows is kept
        // whole, and at the start of the text it adds an empty line first, because
        // substring(start, lastBreak) is empty.
        int start = 0;
        List<String> lines = new LinkedList<String>();

        int length = text.length();
        if (length == 0) {
            return new String[]{};
        }

        int lastBreak = 0;
        // skip records that an empty-line break was already emitted for the current start, so
        // further overflows of the same unbroken word add no more lines.
        int skip = 0;

        for (int i = 0; i < length; i++) {

            if (text.charAt(i) == '\n') {
                lines.add(text.substring(start, i));
                start = i + 1;
                skip = 0;
                continue;
            }

            // Spaces only mark a possible break, they are not measured
            if (text.charAt(i) == ' ') {
                lastBreak = i;
                continue;
            }

            if (maxWidth < 0) {
                continue;
            }

            float measured = paint.measureText(text, start, i+1);
            // firstLineOffset narrows only the first line; after any break, start is non-zero and
            // the full maxWidth applies.
            if (((start == 0 && (firstLineOffset + measured) > maxWidth) || (start != 0 && measured > maxWidth))) {
                if (start < lastBreak || (start == lastBreak && skip == 0)) {
                    lines.add(text.substring(start, lastBreak));
                }
                if (start < lastBreak) {
                    start = lastBreak+1;
                    skip = 0;
                } else {
                    skip = 1;
                }
            }
        }

        // The tail from the last break is always added, so non-empty text yields at least one
        // line.
        lines.add(text.substring(start));
        return lines.toArray(new String[lines.size()]);
    }

    @Override
    public RenderedBitmap render() {

        if (paint == null) {
            measure();
        }

        // Extra bitmap height for the part of the pointer that hangs below the frame; the pointer
        // overlaps the frame by frameWidth.
        int pad = Math.max(0, style.pointerSize - style.frameWidth);
        RenderedBitmap bitmap = createRenderedBitmap(width, height + pad);
        Canvas canvas = new Canvas(bitmap.bitmap);

        // Draw frame
        paint.setColor(style.frameColor);
        RectF frameRect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(frameRect, style.cornerRadius, style.cornerRadius, paint);
        // The background is a second rounded rect inset by frameWidth, so the frame colour shows
        // only as a border.
        paint.setColor(style.backgroundColor);

        // Draw background inset by the frame width
        RectF backgroundRect = new RectF(style.frameWidth, style.frameWidth, width - style.frameWidth, height - style.frameWidth);
        canvas.drawRoundRect(backgroundRect, style.innerCornerRadius, style.innerCornerRadius, paint);

        // Draw pointer

        // Pointer outline
        Path shadow = new Path();
        shadow.moveTo(0, 0);
        shadow.lineTo(style.pointerSize, 0);
        shadow.lineTo(style.pointerSize / 2, style.pointerSize);
        shadow.lineTo(0, 0);

        // Pointer fill
        float p = (int) (style.frameWidth * 1.4);
        Path arrow = new Path();
        arrow.moveTo(p, 0);
        arrow.lineTo(style.pointerSize - p, 0);
        arrow.lineTo(style.pointerSize / 2, style.pointerSize - p * 1.5f);
        arrow.lineTo(p, 0);

        // Moves the origin so the pointer is centred horizontally and its top edge covers the
        // frame's bottom border. setMatrix(null) below resets it before the text is drawn in frame
        // coordinates.
        canvas.translate(width / 2 - style.pointerSize / 2, height - style.frameWidth);

        paint.setColor(style.frameColor);
        canvas.drawPath(shadow, paint);
        paint.setColor(style.backgroundColor);
        canvas.drawPath(arrow, paint);
        canvas.setMatrix(null);

        // Draw the text
        paint.setColor(style.titleColor);
        paint.setTypeface(style.titleTypeface);
        paint.setTextSize(style.titleTextSize);
        Paint.Align align = paint.getTextAlign();
        // The title uses its own alignment at the centre x; the previous alignment
        // (style.textAlign, set in measure) is restored so the body keeps it.
        paint.setTextAlign(style.titleAlign);
        canvas.drawText(title, width / 2, 2 * style.padding + titleHeight + imageHeight , paint);
        paint.setTextAlign(align);

        if (body != null) {
            // Draw body text
            paint.setColor(style.bodyColor);
            paint.setTypeface(style.bodyTypeface);
            paint.setTextSize(style.bodyTextSize);
            // The body x follows style.textAlign: padding for left, centre for center, width minus
            // padding for right.
            int x = style.padding;
            if (Paint.Align.CENTER.equals(paint.getTextAlign())) {
                x = width / 2;
            } else if (Paint.Align.RIGHT.equals(paint.getTextAlign())) {
                x = width - style.padding;
            }

            drawWrappedText(canvas, paint, body, x, 3 * style.padding + titleHeight + imageHeight);
        }

        if (image != null) {
            // Draw image
            Bitmap resizeImage=Bitmap.createScaledBitmap(image,100,100,false);

            canvas.drawBitmap(resizeImage, width / 2 - imageWidth / 2, style.padding, paint);
        }
        return bitmap;
    }

    @Override
    public float getAnchorOffset() {
        // Exposes the style's anchor offset unchanged; how the map uses it is decided by the
        // overlay base class.
        return style.anchorOffset;
    }
}
