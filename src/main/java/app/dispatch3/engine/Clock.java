package app.dispatch3.engine;

/**
 * Time source of the route engine.
 */
public final class Clock {

    public long now() {
        return System.currentTimeMillis();
    }
}
