/*
 * Builds a DiamondDistanceField for a 10 by 20 rectangle and checks that the field is zero at the
 * midpoints of its two short edges.
 */
package extrude;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

public class DiamondDistanceFieldTest {
    @Test
    public void theShortEdgesAreAtZero() {
        DiamondDistanceField field = new DiamondDistanceField(1, true);
        field.prepare(new GeometryFactory().createPolygon(new Coordinate[] {
                new Coordinate(0, 0), new Coordinate(10, 0), new Coordinate(10, 20), new Coordinate(0, 20), new Coordinate(0, 0)}));
        // the middles of the edges c1-c2 and c3-c4
        assertEquals(0, field.valueAt(5, 0), 1e-9);
        // Both points lie on the 10-unit edges; the 20-unit edges are not checked.
        assertEquals(0, field.valueAt(5, 20), 1e-9);
    }
}
