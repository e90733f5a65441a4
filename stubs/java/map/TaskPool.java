// A stand-in for the 3D map engine's tile task pool, because the engine library is not served
// here. No tiles are fetched, so it only keeps whether it runs.
package map;

public class TaskPool {
    private boolean running;

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
