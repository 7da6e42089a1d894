/*
 * Holds a map cache, an atomically swappable latest value, and a shared default LoadSpec built
 * from Object classes with a single LoadStep.
 */
package app.typecache;

import app.jalrivel.BufferTransformation;
import app.loader.LoadSpec;
import app.loader.LoadStep;
import app.util.collect.ArrayMap;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class TypeRegistry {
    public final ArrayMap cache = new ArrayMap();
    /**
     * AtomicReference lets threads read and replace the latest value without locking.
     */
    public final AtomicReference latest = new AtomicReference();
    public static final LoadSpec DEFAULT_SPEC = new LoadSpec(Object.class, Object.class, Object.class, Collections.singletonList(new LoadStep(Object.class, Object.class, Object.class, Collections.EMPTY_LIST, new BufferTransformation(0), null)), null);
}
