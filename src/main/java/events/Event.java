/*
 * Pairs a source object with a data object, both stored as given and either may be null.
 * MeshBase.emit sends one holding the mesh and its MeshData.
 */
package events;

/**
 * Something that happened to a source object, with the data it produced.
 */
public class Event {
    private final Object source;
    private final Object data;

    public Event(Object source, Object data) {
        this.source = source;
        this.data = data;
    }

    public Object getSource() {
        return source;
    }

    public Object getData() {
        return data;
    }
}
