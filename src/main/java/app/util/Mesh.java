/*
 * Collects mesh data through a Builder whose arrays are sized up front from the element counts.
 * Each add call writes the next slots through its own cursor, and build wraps the arrays in a
 * Mesh.
 */
package app.util;

/**
 * A triangle mesh: per-vertex positions, normals and texture coordinates, and three vertex
 * indices per triangle.
 */
public class Mesh {
    /**
     * Three floats per position, x, y and z in order; normals are stored the same way, and texture
     * coordinates take two floats per vertex.
     */
    public final float[] positions;
    public final float[] normals;
    public final float[] texCoords;
    public final int[] triangles;

    /**
     * Private, so meshes come only from Builder.build.
     */
    private Mesh(float[] positions, float[] normals, float[] texCoords, int[] triangles) {
        this.positions = positions;
        this.normals = normals;
        this.texCoords = texCoords;
        this.triangles = triangles;
    }

    public static Builder builder(int positionCount, int normalCount, int texCoordCount, int triangleCount) {
        return new Builder(positionCount, normalCount, texCoordCount, triangleCount);
    }

    public static class Builder {
        private final float[] positions;
        private final float[] normals;
        private final float[] texCoords;
        private final int[] triangles;
        private int p;
        private int n;
        private int t;
        private int i;

        Builder(int positionCount, int normalCount, int texCoordCount, int triangleCount) {
            // Counts are elements, not floats: 4 positions make a 12-float array.
            positions = new float[positionCount * 3];
            normals = new float[normalCount * 3];
            texCoords = new float[texCoordCount * 2];
            triangles = new int[triangleCount * 3];
        }

        public void addPosition(double x, double y, double z) {
            // Doubles are narrowed to float; adding more than positionCount positions runs past
            // the array and throws ArrayIndexOutOfBoundsException.
            positions[p++] = (float) x;
            positions[p++] = (float) y;
            positions[p++] = (float) z;
        }

        public void addNormal(double x, double y, double z) {
            normals[n++] = (float) x;
            normals[n++] = (float) y;
            normals[n++] = (float) z;
        }

        public void addTexCoord(float u, float v) {
            texCoords[t++] = u;
            texCoords[t++] = v;
        }

        public void addTriangle(int a, int b, int c) {
            triangles[i++] = a;
            triangles[i++] = b;
            triangles[i++] = c;
        }

        public Mesh build() {
            // Hands over the builder's own arrays, so slots never added stay 0 and later add calls
            // change the built mesh.
            return new Mesh(positions, normals, texCoords, triangles);
        }
    }
}
