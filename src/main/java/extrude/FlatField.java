/*
 * A ScalarField that is 0 at every point; prepare has no work to do, since the value depends on no
 * shape.
 */
package extrude;

import org.locationtech.jts.geom.Geometry;

/**
 * A flat roof: zero everywhere, no regions and no cuts.
 */
public class FlatField extends ScalarField {

    public FlatField() {
        super(0f, false);
    }

    @Override
    public void prepare(Geometry shape) {
    }

    @Override
    public double valueAt(double x, double y) {
        return 0;
    }
}
