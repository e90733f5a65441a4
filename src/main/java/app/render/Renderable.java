/*
 * Sets the contract between the renderer and what it draws: layers may hook start and stop, every
 * renderable hands out a Descriptor, and sprites that follow a path carry their segments in
 * PathData.
 */
package app.render;

import java.util.List;

import sprites.Path2.PathSegment;

/**
 * Something the renderer draws: a layer of features of type T, which starts and stops with the
 * map, or a sprite, which describes its size and direction.
 */
public interface Renderable<T> {

    /**
     * Empty by default, so sprites that need no lifecycle only have to implement getDescriptor.
     */
    default void start() {
    }

    default void stop() {
    }

    Descriptor getDescriptor();

    /**
     * A sprite's size in pixels and the direction it faces, in degrees clockwise from north.
     */
    class Descriptor {
        public float direction;
        public float width;
        public float height;

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }
    }

    /**
     * A sprite's geometry that runs along a path, as its segments in world coordinates.
     */
    class PathData {
        public final List<PathSegment> segments;

        public PathData(List<PathSegment> segments) {
            this.segments = segments;
        }
    }
}
