/*
 * A callback given one event of type E; MeshBase uses Listener<Event>.
 */
package events;

public interface Listener<E> {
    void onEvent(E event);
}
