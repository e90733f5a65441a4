// A stand-in for the 3D map engine's lifecycle component, because the engine library is not
// served here. It keeps whether the map was resumed.
package map;

public class MapLifecycle {
    private boolean resumed;

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }
}
