/*
 * An immutable set of label drawing values. Only the title and body typefaces and sizes and the
 * padding come from the Builder. Every other value is fixed in the constructor, so all styles
 * share the same colours, alignments, frame, corners, pointer size, text width and zero anchor
 * offset.
 */
package style;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * How a marker's label box is drawn (sizes in pixels). Built with {@link #builder()}.
 */
public class LabelStyle {
    public final Typeface titleTypeface;
    public final int titleTextSize;
    public final int titleColor;
    public final Paint.Align titleAlign;
    public final Typeface bodyTypeface;
    public final int bodyTextSize;
    public final int bodyColor;
    public final Paint.Align textAlign;
    public final int maxTextWidth;
    public final int lineSpacing;
    public final int padding;
    public final int frameWidth;
    public final int frameColor;
    public final int backgroundColor;
    public final float cornerRadius;
    public final float innerCornerRadius;
    public final int pointerSize;
    public final float anchorOffset;

    private LabelStyle(Builder b) {
        titleTypeface = b.titleTypeface;
        titleTextSize = b.titleTextSize;
        // Fixed values: a black centred title and a dark grey left-aligned body on white, and a
        // grey frame 2 wide. The corner radii are 10 outside and 8 inside, with pointer 20,
        // maxTextWidth 400 and line spacing 4.
        titleColor = Color.BLACK;
        titleAlign = Paint.Align.CENTER;
        bodyTypeface = b.bodyTypeface;
        bodyTextSize = b.bodyTextSize;
        bodyColor = Color.DKGRAY;
        textAlign = Paint.Align.LEFT;
        maxTextWidth = 400;
        lineSpacing = 4;
        padding = b.padding;
        frameWidth = 2;
        frameColor = Color.GRAY;
        backgroundColor = Color.WHITE;
        cornerRadius = 10;
        innerCornerRadius = 8;
        pointerSize = 20;
        anchorOffset = 0;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Defaults unless set: bold title at 28, plain body at 24, padding 10.
         */
        private Typeface titleTypeface = Typeface.DEFAULT_BOLD;
        private int titleTextSize = 28;
        private Typeface bodyTypeface = Typeface.DEFAULT;
        private int bodyTextSize = 24;
        private int padding = 10;

        /**
         * Each setter changes the builder and returns it, so calls can be chained.
         */
        public Builder setTitleFont(Typeface typeface, int textSize) {
            titleTypeface = typeface;
            titleTextSize = textSize;
            return this;
        }

        public Builder setBodyFont(Typeface typeface, int textSize) {
            bodyTypeface = typeface;
            bodyTextSize = textSize;
            return this;
        }

        public Builder setPadding(int padding) {
            this.padding = padding;
            return this;
        }

        /**
         * The builder stays usable; each build makes a new style from the builder's values at that
         * moment.
         */
        public LabelStyle build() {
            return new LabelStyle(this);
        }
    }
}
