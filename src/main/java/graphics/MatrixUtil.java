/*
 * Static helpers for 4x4 double matrices in column-major order: the entry at row r, column c is at
 * offset + c * 4 + r. Callers pass arrays with offsets, and the helpers allocate nothing.
 */
package graphics;

/**
 * 4x4 matrices of doubles, column-major as in OpenGL, stored at an offset in an array.
 */
public final class MatrixUtil {
    private MatrixUtil() {
    }

    /** result = m * v, for a 4-vector v. */
    public static void multiplyMV(double[] result, int resultOffset, double[] m, int mOffset, double[] v, int vOffset) {
        // v is read into locals first, so result may share storage with v, though not with m.
        double x = v[vOffset], y = v[vOffset + 1], z = v[vOffset + 2], w = v[vOffset + 3];
        for (int r = 0; r < 4; r++) {
            result[resultOffset + r] = m[mOffset + r] * x + m[mOffset + 4 + r] * y
                    + m[mOffset + 8 + r] * z + m[mOffset + 12 + r] * w;
        }
    }

    /** result = lhs * rhs; result may not share storage with either. */
    public static void multiplyMM(double[] result, int resultOffset, double[] lhs, int lhsOffset, double[] rhs, int rhsOffset) {
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                double sum = 0;
                for (int k = 0; k < 4; k++) {
                    // Row r of lhs times column c of rhs, both read with the column-major index.
                    sum += lhs[lhsOffset + k * 4 + r] * rhs[rhsOffset + c * 4 + k];
                }
                result[resultOffset + c * 4 + r] = sum;
            }
        }
    }

    /** A rotation by angle degrees (counterclockwise looking down the axis) about (x, y, z). */
    public static void setRotate(double[] m, double x, double y, double z, float angle) {
        // A zero axis makes l zero and every rotation entry NaN. The matrix is written from index
        // 0, with no offset.
        double l = Math.sqrt(x * x + y * y + z * z);
        x /= l;
        y /= l;
        z /= l;
        // Rodrigues' rotation matrix for the unit axis. For axis (0, 0, 1) and 90 degrees, c = 0,
        // s = 1 and t = 1 give m[0] 0, m[1] 1, m[4] -1 and m[5] 0, which maps x onto y.
        double a = Math.toRadians(angle);
        double c = Math.cos(a), s = Math.sin(a), t = 1 - c;
        m[0] = t * x * x + c;
        m[1] = t * x * y + s * z;
        m[2] = t * x * z - s * y;
        m[3] = 0;
        m[4] = t * x * y - s * z;
        m[5] = t * y * y + c;
        m[6] = t * y * z + s * x;
        m[7] = 0;
        m[8] = t * x * z + s * y;
        m[9] = t * y * z - s * x;
        m[10] = t * z * z + c;
        m[11] = 0;
        m[12] = 0;
        m[13] = 0;
        m[14] = 0;
        m[15] = 1;
    }

    public static void copy(double[] dst, int dstOffset, double[] src, int srcOffset) {
        System.arraycopy(src, srcOffset, dst, dstOffset, 16);
    }
}
