/*
 * A callback interface that takes vertex values in groups of three or two floats.
 */
package graphics;

/**
 * Receives vertex data as it is produced.
 */
public interface VertexSink {
    void put3(float a, float b, float c);

    void put2(float a, float b);
}
