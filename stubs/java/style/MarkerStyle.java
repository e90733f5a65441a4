// A stand-in for the 3D map engine's marker style, because the engine library is not served
// here: the marker's bitmap, its size and its anchor (as a share of the bitmap's height).
package style;

import android.graphics.Bitmap;

public class MarkerStyle {
    public final Bitmap bitmap;
    public final float size;
    public final float anchorY;

    private MarkerStyle(Builder b) {
        bitmap = b.bitmap;
        size = b.size;
        anchorY = b.anchorY;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Bitmap bitmap;
        private float size = 1;
        private float anchorY;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setSize(float size) {
            this.size = size;
            return this;
        }

        public Builder setAnchorY(float anchorY) {
            this.anchorY = anchorY;
            return this;
        }

        public MarkerStyle build() {
            return new MarkerStyle(this);
        }
    }
}
