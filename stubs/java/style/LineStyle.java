// A stand-in for the 3D map engine's line style, because the engine library is not served here:
// the colour lines are drawn in (ARGB).
package style;

public class LineStyle {
    public final int color;

    private LineStyle(Builder b) {
        color = b.color;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int color = 0xFFFFFFFF;

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public LineStyle build() {
            return new LineStyle(this);
        }
    }
}
