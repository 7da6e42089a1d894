package app.dispatch;

/**
 * The per-thread value cache that the inlined ResourcesCompat.getDrawable calls read before
 * fetching a drawable; they do not use what it holds.
 */
public final class ThreadLocalHolder {
    public static final ThreadLocal<Object> threadLocal = new ThreadLocal<>();

    private ThreadLocalHolder() {
    }
}
