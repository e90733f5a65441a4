/*
 * Only a holder for nested types; its private constructor keeps it from being instantiated.
 * PathSegment keeps one straight piece as its start and end coordinates, all final.
 */
package sprites;

/**
 * Pieces of a path in world coordinates.
 */
public final class Path2 {
    private Path2() {
    }

    public static class PathSegment {
        public final double startX;
        public final double startY;
        public final double startZ;
        public final double endX;
        public final double endY;
        public final double endZ;

        public PathSegment(double startX, double startY, double startZ, double endX, double endY, double endZ) {
            this.startX = startX;
            this.startY = startY;
            this.startZ = startZ;
            this.endX = endX;
            this.endY = endY;
            this.endZ = endZ;
        }
    }
}
